/*
 * Lists tests in a RecyclerView for one of the list kinds UNSOLVED, MYTESTS, GROUP_TESTS and
 * MY_GROUP_TESTS, picked by two tabs and a group switch, and rebuilds the list through
 * initializeRecyclerview whenever the kind or filter changes. initializeRecyclerview sets up a
 * fresh adapter and scroll listener, then loadFirstPage and fetchTests send a request whose URL
 * getURL derives from testListType and currentPage. Responses come back as JSON strings in
 * renderUI, which appends report pages to the adapter and keeps the paging flags current, or sorts
 * and shows group tests in one go. A popup built on first use turns checked filter menu entries
 * into Condition objects held in filtering.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.FiltersMenuAdapter;
import com.calsara.learning.adapter.PaginationAdapter;
import com.calsara.learning.adapter.grouptest.GroupTestsAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.enums.DataType;
import com.calsara.learning.enums.Menu;
import com.calsara.learning.enums.OperatorType;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.TestListType;
import com.calsara.learning.menu.FiltersMenu;
import com.calsara.learning.model.Condition;
import com.calsara.learning.model.Filtering;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.TestBeanFilter;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.paging.PaginationScrollListener;
import com.calsara.learning.recievers.TestReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TestListFragment extends BaseFragment {

	/**
	 * Set while a next page request is in flight, from loadMoreItems until renderUI receives that
	 * page; the scroll listener reads it through isLoading().
	 */
	private boolean				isLoading					= false;
	/**
	 * True once the last page has been appended, or straight away for group lists, which arrive
	 * whole; loadFirstPage resets it.
	 */
	private boolean				isLastPage					= false;
	/**
	 * Page count from the latest response's paging params; it keeps its previous value when a
	 * response has none.
	 */
	private int					TOTAL_PAGES					= 0;
	/**
	 * Zero-based index of the page last requested; getURL sends it as pageIndex currentPage + 1,
	 * and every reload sets it back to 0 first.
	 */
	private int					currentPage					= PAGE_START;
	/**
	 * Page size sent as limit on the report URLs; the group URLs use a fixed size of 80 instead.
	 */
	private final int			limit						= 50;
	private static final int	PAGE_START					= 0;
	LinearLayoutManager			linearLayoutManager;
	RecyclerView				rv;
	ProgressBar					progressBar;
	PaginationAdapter			adapterPage;
	/**
	 * 1 while the first page of a fresh load is awaited; renderUI clears it so later responses
	 * take the remove-footer-then-append path.
	 */
	private int					firstPage					= 0;
	private ImageView			filterIcon;
	private TextView			filterTextView;
	private Context				context;
	private TextView			msgExistsTextView;
	private List<MenuModel>				parentMenu					= null;
	private Map<MenuModel, List<MenuModel>> childMap					= null;
	private FiltersMenuAdapter			filtersMenuAdapter			= null;
	private ExpandableListView	expandableListView			= null;
	private Button				filterCancelBtn				= null;
	private Button				filterApplyBtn				= null;
	private PopupWindow			filterWindow				= null;
	TestBeanFilter				testBeanFilter				= null;
	/**
	 * Conditions from the filter popup's last apply or cancel; the tab clicks reuse it, while the
	 * group switch and the initial group load pass a new empty Filtering.
	 */
	private Filtering			filtering					= new Filtering();
	private Switch				groupTestSwitch;
	/**
	 * Bundle key holding testListType's enum name across recreation.
	 */
	private static final String	INITIAL_LIST_TYPE_KEY		= "testListType";
	private TextView			allTestsTV;
	private TextView			myTests;
	/**
	 * Last tab picked, UNSOLVED or MYTESTS; the group switch maps it to the matching group kind.
	 */
	private TestListType			selectedTestType			= TestListType.UNSOLVED;
	private GroupTestsAdapter	groupTestsAdapter;
	private ListView		testsListView;
	/**
	 * Kind currently shown; it picks the URL and callback in fetchTests and must be non-null
	 * before initializeUIComponents switches on it.
	 */
	private TestListType testListType;

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState ) {
		// The saved list kind is restored before createLayoutView runs, so testListType is already
		// set when the layout is built.
		readSavedInstanceState( savedInstanceState );
		// renderUI compares its action argument against these same two group action names to tell
		// group responses from report pages.
		registerReceiver( new TestReceiver( this, context ), "TESTS_LIST",
				CallbackAction.GET_GROUP_TESTS.name(), 
				CallbackAction.GET_MY_GROUP_TESTS.name() );

		return createLayoutView( R.layout.fragment_testlist, inflater, container );
	}

	@Override
	public void onSaveInstanceState( @NonNull Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Nothing is written when no kind was set, and readSavedInstanceState then leaves
		// testListType as it is.
		if ( testListType != null )
			outState.putString( INITIAL_LIST_TYPE_KEY, testListType.name() );
	}

	@Override
	public void readSavedInstanceState( Bundle savedInstanceState ) {
		super.readSavedInstanceState( savedInstanceState );
		if ( savedInstanceState != null && ( savedInstanceState.getString( INITIAL_LIST_TYPE_KEY ) != null ) ) {
			// valueOf needs the exact enum name that onSaveInstanceState stored.
			testListType = TestListType.valueOf( savedInstanceState.getString( INITIAL_LIST_TYPE_KEY ) );
		}
	}

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
		// Kept for adapters, clients and the popup; openFilterPopupWindow casts it to Activity, so
		// the host must be one.
		this.context = context;
	}

	@Override
	public void initializeUIComponents( LayoutInflater inflater, ViewGroup container, final View rootView ) {

		msgExistsTextView = rootView.findViewById( R.id.tl_tvNoTestExist );

		filterIcon = rootView.findViewById( R.id.filterIcon );
		filterTextView = rootView.findViewById( R.id.filterId );
		filterTextView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				openFilterPopupWindow( view, rootView );
			}
		} );

		groupTestSwitch = rootView.findViewById( R.id.groupTestSwitch );
		groupTestSwitch.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// Checked means group lists: UNSOLVED becomes GROUP_TESTS and MYTESTS becomes
				// MY_GROUP_TESTS, while unchecked returns to the tab's own kind. Either way the
				// load starts at page 0 with an empty Filtering, leaving the filtering field
				// untouched.
				if ( groupTestSwitch.isChecked() ) {
					currentPage = 0;
					TestListType type = selectedTestType == TestListType.UNSOLVED ? TestListType.GROUP_TESTS
							: TestListType.MY_GROUP_TESTS;
					setTestListType( type );
					initializeRecyclerview( rootView, new Filtering(), true );
				} else {
					currentPage = 0;
					TestListType type = selectedTestType;
					setTestListType( type );
					initializeRecyclerview( rootView, new Filtering(), false );
				}
			}
		} );

		allTestsTV = rootView.findViewById( R.id.allTestsTV );
		allTestsTV.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				currentPage = 0;
				// The switch decides grouped or ungrouped; selectedTestType is updated afterwards
				// so a later toggle of the switch maps from this tab.
				if ( groupTestSwitch.isChecked() ) {
					setTestListType( TestListType.GROUP_TESTS );
					initializeRecyclerview( rootView, filtering, true );
				} else {
					setTestListType( TestListType.UNSOLVED );
					initializeRecyclerview( rootView, filtering, false );
				}
				selectedTestType = TestListType.UNSOLVED;
			}
		} );

		myTests = rootView.findViewById( R.id.myTests );
		myTests.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				currentPage = 0;
				// Mirrors the all-tests tab, mapping to MY_GROUP_TESTS or MYTESTS.
				if ( groupTestSwitch.isChecked() ) {
					setTestListType( TestListType.MY_GROUP_TESTS );
					initializeRecyclerview( rootView, filtering, true );
				} else {
					setTestListType( TestListType.MYTESTS );
					initializeRecyclerview( rootView, filtering, false );
				}
				selectedTestType = TestListType.MYTESTS;
			}
		} );

		// Initial load for the restored or preset kind; group kinds start unfiltered, the others
		// use filtering.
		switch ( testListType ) {
		case MY_GROUP_TESTS:
		case GROUP_TESTS:
			initializeRecyclerview( rootView, new Filtering(), true );
			break;
		case MYTESTS:
		case UNSOLVED:
		default:
			initializeRecyclerview( rootView, filtering, false );
			break;
		}
	}

	/**
	 * Rebuilds the list from scratch: a GroupTestsAdapter with the filter controls hidden for
	 * group kinds, otherwise a PaginationAdapter with them shown, plus a new layout manager.
	 * Earlier scroll listeners are cleared first, so only this listener, bound to this filter,
	 * triggers further loads. Callers set currentPage to 0 before calling.
	 */
	public void initializeRecyclerview( View rootView, Filtering filter, boolean isGroupTest ) {
		rv = ( RecyclerView ) rootView.findViewById( R.id.recyclerView );

		if ( isGroupTest ) {
			adapterPage = new GroupTestsAdapter( context );
			LearningUtil.hideViews( filterIcon, filterTextView );
		} else {
			LearningUtil.showViews( filterIcon, filterTextView );
			adapterPage = new PaginationAdapter( context );
		}
		linearLayoutManager = new LinearLayoutManager( context, LinearLayoutManager.VERTICAL, false );
		rv.setLayoutManager( linearLayoutManager );
		rv.setItemAnimator( new DefaultItemAnimator() );
		rv.setAdapter( adapterPage );
		rv.clearOnScrollListeners();
		rv.addOnScrollListener( new PaginationScrollListener( linearLayoutManager ) {
			@Override
			protected void loadMoreItems() {
				// Marks the request in flight and advances the page before fetching, so getURL
				// asks for the following page; after the first page, currentPage becomes 1 and
				// pageIndex=2 is requested.
				isLoading = true;
				currentPage += 1;
				loadNextPage( filter );
			}

			@Override
			public int getTotalPageCount() {
				return TOTAL_PAGES;
			}

			@Override
			public boolean isLastPage() {
				return isLastPage;
			}

			@Override
			public boolean isLoading() {
				return isLoading;
			}
		} );
		loadFirstPage( filter );
	}

	@Override
	public void setTitle() {
		return;
	}

	@Override
	public void renderUI( String data, String action ) {
		// Empty data is ignored entirely, leaving the list and the flags as they were.
		if ( !LearningUtil.isEmpty( data ) ) {
			if ( CallbackAction.GET_MY_GROUP_TESTS.name().equals( action ) || CallbackAction.GET_GROUP_TESTS.name().equals( action ) ) {
				Type type = new TypeToken<List<UserTestGroupModel>>() {
				}.getType();
				List<UserTestGroupModel> testGroupList = JsonUtils.fromJson( data, type );
				// Group lists arrive whole, so paging ends here and the loading flag clears.
				isLastPage = true;
				isLoading = false;
				if ( testGroupList.size() != 0 ) {
					// Sorted by test group start time, latest first, because the second item's
					// time is compared against the first's.
					Collections.sort( testGroupList, new Comparator<UserTestGroupModel>() {
						@Override
						public int compare( UserTestGroupModel userTestGroupModel1,
								UserTestGroupModel userTestGroupModel2 ) {
							TestGroupModel testGroupModel = userTestGroupModel1.getTestGroup();
							return userTestGroupModel2.getTestGroup().getStartTime().compareTo( testGroupModel.getStartTime() );
						}
					} );
					LearningUtil.showViews( rv );
					LearningUtil.hideViews( msgExistsTextView );
					// A new adapter holding the data replaces the empty one that
					// initializeRecyclerview set.
					GroupTestsAdapter groupTestsAdapter = new GroupTestsAdapter( context, testGroupList, true );
					rv.setAdapter( groupTestsAdapter );
				} else {
					msgExistsTextView.setText( getString( R.string.no_group_tests_exists ) );
					LearningUtil.hideViews( rv );
					LearningUtil.showViews( msgExistsTextView );
				}
			} else {
				LearningUtil.showViews( rv );
				LearningUtil.hideViews( msgExistsTextView );
				Type type = new TypeToken<TestBeanFilter>() {
				}.getType();
				testBeanFilter = new TestBeanFilter();
				testBeanFilter = JsonUtils.fromJson( data, type );
				if ( testBeanFilter != null ) {
					if ( testBeanFilter.getPagingParams() != null ){
						TOTAL_PAGES = testBeanFilter.getPagingParams().getNoOfPages();
					}
				
					if ( testBeanFilter.getTestBean() != null ) {
						// First page of a fresh load: no loading footer exists yet, so nothing is
						// removed, and an empty result swaps the list for the no-tests message.
						if ( firstPage == 1 ) {
							firstPage = 0;
							if ( testBeanFilter.getTestBean().size() == 0 ) {
								msgExistsTextView.setText( getString( R.string.testExist ) );
								LearningUtil.showViews( msgExistsTextView );
								LearningUtil.hideViews( rv );
							}
							adapterPage.addAll( testBeanFilter.getTestBean() );
							// A footer is added only while pages remain; with TOTAL_PAGES 3, pages
							// 0 and 1 get one (1 < 3, 2 < 3) and page 2 sets isLastPage because 3
							// < 3 fails.
							if ( currentPage + 1 < TOTAL_PAGES ) {
								adapterPage.addLoadingFooter();
							} else {
								isLastPage = true;
							}
						} else {
							// Later pages first drop the footer added with the previous page, then
							// append and decide on a new footer the same way.
							adapterPage.removeLoadingFooter();
							isLoading = false;
							adapterPage.addAll( testBeanFilter.getTestBean() );
							if ( currentPage + 1 < TOTAL_PAGES ) {
								adapterPage.addLoadingFooter();
							} else {
								isLastPage = true;
							}
						}
					}
				}
			}
		}
	}

	private void openFilterPopupWindow( View view, final View rootView ) {
		// The popup and its listeners are built once and reused, so checked entries stay checked
		// between openings.
		if ( filterWindow == null ) {
			View filterLayout = ( ( Activity ) context ).getLayoutInflater().inflate( R.layout.fragment_filters,
					null );
			expandableListView = filterLayout.findViewById( R.id.filtersExpandableListId );
			filterApplyBtn = filterLayout.findViewById( R.id.filtersApplyBtn );
			filterApplyBtn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					// Keys are group positions and values the checked child position, so each
					// group adds at most one condition.
					SparseIntArray checkStates = filtersMenuAdapter.getChildCheckStates();
					filtering = new Filtering();
					for ( int i = 0; i < checkStates.size(); i++ ) {
						int parentIndex = checkStates.keyAt( i );
						int childIndex = checkStates.get( parentIndex );
						MenuModel parent = ( MenuModel ) filtersMenuAdapter.getGroup( parentIndex );
						switch ( parent.getMenuId() ) {
						default:
							// any other menu filters by chapter id
							Condition chapterCondition = new Condition();
							chapterCondition.setColumn( "chap" );
							chapterCondition.setOp( OperatorType.EQUALS );
							chapterCondition.setDataType( DataType.INTEGER );
							switch ( childIndex ) {
							default:
								// The child position itself becomes the value, so child 4 gives
								// chap EQUALS "4".
								chapterCondition.setValue( String.valueOf( childIndex ) );
								break;
							}
							filtering.addCondition( chapterCondition );
							break;
						case Menu.STATUS_MENU:
							Condition statusCondition = new Condition();
							statusCondition.setColumn( "status" );
							statusCondition.setDataType( DataType.INTEGER );
							switch ( childIndex ) {
							// Solved matches the two evaluated statuses, unsolved excludes those
							// two and cancelled, and cancelled matches that status alone.
							case Menu.STATUS_SOLVED_MENU:
								statusCondition.setOp( OperatorType.IN );
								statusCondition.setValue( Status.EVALUATED.getStatus() + ","
										+ Status.ASSESSMENT_EVALUATED.getStatus() );
								break;
							case Menu.STATUS_UNSOLVED_MENU:
								statusCondition.setOp( OperatorType.NOT_IN );
								statusCondition.setValue( Status.EVALUATED.getStatus() + ","
										+ Status.ASSESSMENT_EVALUATED.getStatus() + ","
										+ Status.CANCELLED.getStatus() );
								break;
							case Menu.STATUS_CANCELLED_MENU:
								statusCondition.setOp( OperatorType.EQUALS );
								statusCondition.setValue( String.valueOf( Status.CANCELLED.getStatus() ) );
								break;
							}
							filtering.addCondition( statusCondition );
							break;
						case Menu.DIFFICULTY_MENU:
							Condition difficultyCondition = new Condition();
							difficultyCondition.setColumn( "diff" );
							// The difficulty entries map to inclusive score bands 1 to 4, 5 to 7
							// and 8 to 10.
							difficultyCondition.setOp( OperatorType.IN );
							difficultyCondition.setDataType( DataType.INTEGER );
							switch ( childIndex ) {
							case Menu.DIFFICULTY_EASY_MENU:
								difficultyCondition.setValue( "1,2,3,4" );
								break;
							case Menu.DIFFICULTY_MEDIUM_MENU:
								difficultyCondition.setValue( "5,6,7" );
								break;
							case Menu.DIFFICULTY_DIFFICULT_MENU:
								difficultyCondition.setValue( "8,9,10" );
								break;
							}
							filtering.addCondition( difficultyCondition );
							break;
						}
					}
					// Applying always reloads the ungrouped list from page 0 with the new
					// conditions.
					currentPage = 0;
					initializeRecyclerview( rootView, filtering, false );
					filterWindow.dismiss();
				}
			} );
			filterCancelBtn = filterLayout.findViewById( R.id.filtersCancelBtn );
			filterCancelBtn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// Cancel unchecks every entry and reloads the ungrouped list unfiltered.
					filtersMenuAdapter.clear();
					filtering = new Filtering();
					currentPage = 0;
					initializeRecyclerview( rootView, filtering, false );
					filterWindow.dismiss();
				}
			} );
			createMenuObjects();
			initializeExpandableListView();
			filterWindow = new PopupWindow( filterLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT );
			filterWindow.setTouchable( true );
			filterWindow.setFocusable( true );
			filterWindow.setOutsideTouchable( true );
			filterWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The label shows how many groups have a checked entry, as the filters text
					// followed by (2) when two do.
					String filterMenu = getString( R.string.filters_text );
					SparseIntArray checkStates = filtersMenuAdapter.getChildCheckStates();
					if ( checkStates.size() > 0 ) {
						filterMenu += "(" + checkStates.size() + ")";
					}
					filterTextView.setText( filterMenu );
				}
			} );
		}
		int[] location = new int[2];
		view.getLocationOnScreen( location );
		int xOffset = location[ 0 ];
		int yOffset = location[ 1 ];
		// Placed at the clicked view's left edge, just below it: y is the view's top on screen
		// plus its height.
		filterWindow.showAtLocation( view, Gravity.NO_GRAVITY, xOffset, yOffset + view.getHeight() );
	}

	private void createMenuObjects() {
		FiltersMenu filtersMenu = new FiltersMenu( context );
		parentMenu = filtersMenu.getParentMenu();
		childMap = filtersMenu.getChildMenuMap();
	}

	/**
	 * Uses the menus that createMenuObjects loads, so createMenuObjects must run first, as it does
	 * in openFilterPopupWindow.
	 */
	private void initializeExpandableListView() {
		filtersMenuAdapter = new FiltersMenuAdapter( context, parentMenu, childMap, R.layout.activity_filter_menu_parent,
				R.layout.activity_filter_menu_child, R.id.filter_parent_menu_id, R.id.filter_child_menu_id );
		expandableListView.setAdapter( filtersMenuAdapter );
		expandableListView.setOnGroupExpandListener( new ExpandableListView.OnGroupExpandListener() {
			// Keeps one group open at a time: expanding a group collapses the one expanded before
			// it.
			int previousGroup = -1;

			@Override
			public void onGroupExpand( int groupPosition ) {
				if ( groupPosition != previousGroup )
					expandableListView.collapseGroup( previousGroup );
				previousGroup = groupPosition;
			}
		} );

		expandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
				MenuModel model = ( MenuModel ) filtersMenuAdapter.getGroup( groupPosition );
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		} );
	}

	private void loadFirstPage( Filtering filter ) {
		// firstPage and isLastPage are reset before the request so renderUI treats the reply as a
		// fresh first page.
		firstPage = 1;
		isLastPage = false;
		fetchTests( filter );
	}

	private void loadNextPage( Filtering filter ) {
		fetchTests( filter );
	}

	private void fetchTests( Filtering filter ) {
		LearningUtil.broadCastMaskAction( context );
		TestClient testClient = new TestClient( context );

		BaseCallback callback;
		// Group kinds share getGroupTests, differing only in callback action, and ignore the
		// filter; all other kinds send the filter to fetchTestReport.
		switch ( testListType ) {
		case GROUP_TESTS:
			callback = CallbackFactory.getCallback( context, CallbackAction.GET_GROUP_TESTS );
			testClient.getGroupTests( getURL(), callback );
			break;
		case MY_GROUP_TESTS:
			callback = CallbackFactory.getCallback( context, CallbackAction.GET_MY_GROUP_TESTS );
			testClient.getGroupTests( getURL(), callback );
			break;
		default:
			callback = CallbackFactory.getCallback( context, CallbackAction.GET_TESTLIST );
			testClient.fetchTestReport( getURL(), filter, callback );
		}
	}

	public void setTestListType( TestListType testListType ) {
		this.testListType = testListType;
	}

	/**
	 * Builds the request path and, as a side effect, highlights the active tab. Report kinds page
	 * by limit and pageIndex, so UNSOLVED at currentPage 2 gives
	 * /learning/api/tests/report?limit=50&pageIndex=3, while group kinds always ask for page 1 of
	 * 80.
	 */
	private String getURL() {
		StringBuilder url = new StringBuilder();
		int i = currentPage + 1;
		switch ( testListType ) {
		case UNSOLVED:
			setAllTestsTextColor();
			url.append( "/learning/api/tests/report?limit=" ).append( limit ).append( "&pageIndex=" ).append( i );
			break;
		case MYTESTS:
			setMyTestsTextColor();
			url.append( "/learning/api/usertests/report?limit=" ).append( limit ).append( "&pageIndex=" ).append( i );
			break;
		case MY_GROUP_TESTS:
			setMyTestsTextColor();
			url.append( "/usertestgroups/mine?pageNo=1&pageSize=80&mgt" );
			break;
		case GROUP_TESTS:
			setAllTestsTextColor();
			url.append( "/usertestgroups?pageNo=1&pageSize=80&agt" );
			break;
		default:
			setAllTestsTextColor();
			url.append( "/learning/api/tests/report?limit=" ).append( limit ).append( "&pageIndex=" ).append( i );
		}
		return url.toString();
	}

	/**
	 * Highlights myTests in new_peach and sets allTestsTV to new_blue; setAllTestsTextColor does
	 * the reverse.
	 */
	private void setMyTestsTextColor() {
		myTests.setTextColor( getResources().getColor( R.color.new_peach ) );
		allTestsTV.setTextColor( getResources().getColor( R.color.new_blue ) );
	}

	private void setAllTestsTextColor() {
		myTests.setTextColor( getResources().getColor( R.color.new_blue ) );
		allTestsTV.setTextColor( getResources().getColor( R.color.new_peach ) );
	}
}

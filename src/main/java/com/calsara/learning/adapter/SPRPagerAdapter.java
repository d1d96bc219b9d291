/*
 * Pages through SPR items of one SPR type, taking each page's content from an SPRDataHolder by
 * position. An already attached fragment stored in the inherited fragmentMap is updated in place;
 * otherwise a new one comes from LearningUtil. The page the pager currently shows is remembered so
 * callers can reach it through getCurrentFragment.
 */
package com.calsara.learning.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.enums.SPR;
import com.calsara.learning.fragments.SPRDisplayFragment;
import com.calsara.learning.fragments.SPRFragment;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class SPRPagerAdapter extends BasePagerAdapter {

    private SPR sprType;
    private List<SPRContent> sprContents;
    private SPRFragment.SPRDataHolder dataHolder;

    private SPRDisplayFragment currentFragment;

    public SPRPagerAdapter(List<SPRContent> sprContents, FragmentManager fm, SPR sprType) {
        super(fm);
        this.sprType = sprType;
        this.sprContents = sprContents;

    }

   /**
    * Page count and content both come from this holder.
    */
   public SPRPagerAdapter(FragmentManager fm,SPRFragment.SPRDataHolder dataHolder,SPR sprType){
        super(fm);
        this.dataHolder = dataHolder;
        this.sprType = sprType;
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = fragmentMap.get(position);
        // Content is fetched for the position before choosing between reusing and creating a
        // fragment, so both paths show the same data.
        SPRContent sprContent=dataHolder.getSPR(position,1);
        // Reuse requires the stored fragment to still be added; a detached or missing one is
        // replaced with a new fragment.
        if(fragment!=null && fragment.isAdded()){
            SPRDisplayFragment cfragment =(SPRDisplayFragment)fragment ;
            cfragment.setSprType(this.sprType);
            cfragment.setSprContent(sprContent);
            return cfragment;
        }
        else{
            return LearningUtil.getSPRFragment(sprContent, this.sprType);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Assumes every page object is an SPRDisplayFragment; any other fragment makes this cast
        // throw.
        currentFragment = (SPRDisplayFragment) object;
    }

    @Override
    public int getCount() {
        // The page count comes from the holder's total record count.
        return dataHolder.getTotalRecords();
    }

    public SPRDisplayFragment getCurrentFragment(){
       return currentFragment;
    }

}

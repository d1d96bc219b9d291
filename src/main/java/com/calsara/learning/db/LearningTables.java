/*
 * Registry of every table in the local SQLite schema. Each table is a LearningTable that supplies
 * its name and its CREATE and DROP statements, and holds its column names as constants. The static
 * block builds one instance per table and keys it by name. LearningDBHelper walks getTables() to
 * create or recreate the schema, and getTable finds one table by name. Because the map is a
 * ConcurrentHashMap, getTables() yields the tables in no defined order. None of the statements
 * declare foreign keys, so the order of creates and drops does not matter.
 */
package com.calsara.learning.db;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LearningTables {
	/**
	 * Keys are the values from getTableName(); a second put with the same name would replace the
	 * first entry.
	 */
	private static Map<String, LearningTable> tableMap = new ConcurrentHashMap<String, LearningTable>();

	static {
		// These instances are used to read the names. For the first two tables, a separate new
		// instance is the one that gets stored.
		LearningTable userTestTable = new UserTestTable();
		LearningTable feedbackTimeTable = new FeedbackTimeTable();
		
		LearningTable testTable = new TestTable();
		LearningTable userTable = new UserTable();
		LearningTable userTestOfflineTable = new UserTestOfflineTable();
		LearningTable deviceTable = new DeviceTable();
		
		LearningTable userTestGroupTable = new UserTestGroupTable();
		LearningTable userTestModelTable = new UserTestModelTable();
		LearningTable contestLastAnsweredTable = new ContestLastAnsweredTable();
		
		tableMap.put(userTestTable.getTableName(), new UserTestTable());
		tableMap.put(feedbackTimeTable.getTableName(), new FeedbackTimeTable());
		
		tableMap.put(testTable.getTableName(), testTable);
		tableMap.put(userTable.getTableName(), userTable);
		tableMap.put(userTestOfflineTable.getTableName(), userTestOfflineTable);
		tableMap.put(deviceTable.getTableName(), deviceTable);
		tableMap.put(userTestGroupTable.getTableName(),userTestGroupTable);
		tableMap.put(userTestModelTable.getTableName(), userTestModelTable);
		tableMap.put(contestLastAnsweredTable.getTableName(), contestLastAnsweredTable);
	}

	/**
	 * Returns null for an unknown name. Lookup is case-sensitive, so "usertest" does not find
	 * "UserTest".
	 */
	public static LearningTable getTable(String tableName) {
		return tableMap.get(tableName);
	}
	
	/**
	 * Returns a live view of the map's values, not a copy. The map is only filled in the static
	 * block.
	 */
	public static Collection<LearningTable> getTables() {
		return tableMap.values();
	}

	/**
	 * Contract for each table: createTableQuery builds the table from nothing, and dropTableQuery
	 * must not fail when the table is absent, because onUpgrade runs both in turn. getTableName is
	 * the registry key.
	 */
	public interface LearningTable {
		String createTableQuery();

		String dropTableQuery();
		
		String getTableName();
	}

	/**
	 * Id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted
	 * highest row.
	 */
	public static class UserTestTable implements LearningTable {

		public static final String TABLE_NAME = "UserTest";

		public static final String COL_ID = "Id";
		public static final String COL_USER = "User";
		public static final String COL_CREATEDON = "CreatedOn";
		public static final String COL_ENDSON = "EndsOn";

		@Override
		public String createTableQuery() {
			// Column names here must match the COL_ constants. DATETIME columns get NUMERIC
			// affinity in SQLite, so text or numbers are stored as given.
			return "CREATE TABLE UserTest (Id INTEGER PRIMARY KEY, User TEXT,CreatedOn DATETIME,EndsOn DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS UserTest";
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}

	/**
	 * Has no primary key column, so rows are told apart only by their implicit rowid.
	 */
	public static class FeedbackTimeTable implements LearningTable {
		public static final String TABLE_NAME = "FeedbackTime";

		public static final String COL_MODULE = "Module";
		public static final String COL_DETAIL = "Detail";
		public static final String COL_USER = "User";
		public static final String COL_TIME = "Time";

		@Override
		public String createTableQuery() {
			return "CREATE TABLE FeedbackTime (User TEXT,Module TEXT, Detail TEXT,Time DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS FeedbackTime";
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	/**
	 * The schema has no key or unique constraint on TestId, so duplicate rows for one test are
	 * allowed.
	 */
	public static class TestTable implements LearningTable {
		public static final String TABLE_NAME = "Test";
		
		public static final String COL_TEST_ID = "TestId";
		public static final String COL_ORG_ID = "OrgId";
		public static final String COL_NAME = "Name";
		public static final String COL_CS = "ClassSubjectId";
		public static final String COL_STARTTIME = "StartTime";
		public static final String COL_ENDTIME = "EndTime";
		public static final String COL_CREATEDON = "CreatedOn";
		public static final String COL_VALUE = "Value";

		@Override
		public String createTableQuery() {
			return "CREATE TABLE Test (TestId INTEGER,OrgId INTEGER,Name TEXT, ClassSubjectId INTEGER,StartTime DATETIME,EndTime DATETIME,CreatedOn DATETIME,Value TEXT)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS Test";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	/**
	 * The create statement also defines a Value column that has no matching constant.
	 */
	public static class UserTestOfflineTable implements LearningTable {
		public static final String TABLE_NAME = "UserTestOffline";
		
		public static final String COL_ID = "Id";
		public static final String COL_USER_ID = "UserId";
		public static final String COL_TEST_ID = "TestId";
		public static final String COL_STATUS_ID = "Status";
		public static final String COL_ANSWERS_ID = "Answers";
		public static final String COL_AVGTIMETAKEN_ID = "AvgTimeTaken";
		public static final String COL_TOTALTIMETAKEN_ID = "TotalTimeTaken";
		public static final String COL_CREATEDON = "CreatedOn";

		@Override
		public String createTableQuery() {
			return "CREATE TABLE UserTestOffline (Id INTEGER Primary Key AUTOINCREMENT,UserId INTEGER,TestId INTEGER,Status INTEGER, Answers TEXT, AvgTimeTaken INTEGER,TotalTimeTaken INTEGER,CreatedOn DATETIME,Value TEXT)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS UserTestOffline";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	public static class UserTable implements LearningTable {
		public static final String TABLE_NAME = "User";
		
		public static final String COL_USER_ID = "UserId";
		public static final String COL_USERNAME = "Username";
		public static final String COL_PASSWORD = "Password";
		public static final String COL_FIRSTNAME = "FirstName";
		public static final String COL_MIDDLENAME = "MiddleName";
		public static final String COL_LASTNAME = "LastName";
		/**
		 * SQLite matches column names case-insensitively, so this spelling still refers to the
		 * ClassSubjectId column.
		 */
		public static final String COL_CLASSSUBJECT_ID = "ClassSubjectid";
		public static final String COL_CLASSID = "ClassId";
		public static final String COL_CREATEDON = "CreatedOn";

		@Override
		public String createTableQuery() {
			// Id is the autoincrement row key, and UserId is a separate plain column.
			return "CREATE TABLE User (Id INTEGER PRIMARY KEY AUTOINCREMENT,UserId INTEGER, Username TEXT, Password TEXT, FirstName TEXT, MiddleName TEXT, LastName TEXT, ClassSubjectId INTEGER,ClassId INTEGER,CreatedOn DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS User";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	public static class DeviceTable implements LearningTable {
		public static final String TABLE_NAME = "Device";
		
		public static final String COL_ID = "Id";
		public static final String COL_ORGID = "OrgId";
		public static final String COL_UID = "UID";
		public static final String COL_OFFLINESUPPORT = "OfflineSupport";
		public static final String COL_SECRETID = "SecretId";
		public static final String COL_CREATEDON = "CreatedOn";
		public static final String COL_ISLINKUSER = "IsLinkUser";

		@Override
		public String createTableQuery() {
			// SQLite gives VARCHAR(64) TEXT affinity and does not use the length to limit stored
			// values.
			return "CREATE TABLE Device (Id INTEGER PRIMARY KEY AUTOINCREMENT,OrgId INTEGER, UID TEXT,OfflineSupport INTEGER,SecretId VARCHAR(64), CreatedOn DATETIME, IsLinkUser INTEGER)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS Device";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	public static class UserTestGroupTable implements LearningTable {
		public static final String TABLE_NAME = "UserTestGroup";
		
		public static final String COL_ID = "Id";
		public static final String COL_USER_ID = "UserId";
		public static final String COL_USERTEST_ID = "UserTestId";
		public static final String COL_USERTESTGROUP_ID = "UserTestGroupId";
		public static final String COL_STATUS_ID = "Status";
		public static final String COL_ANSWERS_ID = "Answers";
		public static final String COL_ENDTIME = "EndTime";
		public static final String COL_CREATEDON = "CreatedOn";

		@Override
		public String createTableQuery() {
			return "CREATE TABLE UserTestGroup (Id INTEGER Primary Key AUTOINCREMENT,UserId INTEGER,UserTestId INTEGER,UserTestGroupId INTEGER,Status INTEGER,Answers TEXT, EndTime DATETIME,CreatedOn DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS UserTestGroup";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	/**
	 * Same shape as UserTestGroup, but without the UserTestGroupId column.
	 */
	public static class UserTestModelTable implements LearningTable {
		public static final String TABLE_NAME = "UserTestModel";
		
		public static final String COL_ID = "Id";
		public static final String COL_USER_ID = "UserId";
		public static final String COL_USERTEST_ID = "UserTestId";
		public static final String COL_STATUS_ID = "Status";
		public static final String COL_ANSWERS_ID = "Answers";
		public static final String COL_ENDTIME = "EndTime";
		public static final String COL_CREATEDON = "CreatedOn";

		@Override
		public String createTableQuery() {
			return "CREATE TABLE UserTestModel (Id INTEGER Primary Key AUTOINCREMENT,UserId INTEGER,UserTestId INTEGER,Status INTEGER,Answers TEXT, EndTime DATETIME,CreatedOn DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS UserTestModel";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
	
	/**
	 * COL_HASANSWERED_CORRECT and COL_NO_CHANCES map to the hasAnsdCorrect and count columns. The
	 * Id column in the SQL has no constant.
	 */
	public static class ContestLastAnsweredTable implements LearningTable {
		public static final String TABLE_NAME = "ContestLastAnswered";
		
		public static final String COL_USER_ID = "UserId";
		public static final String COL_ANSDATE = "AnsDate";
		public static final String COL_HASANSWERED_CORRECT = "hasAnsdCorrect";
		public static final String COL_NO_CHANCES = "count";
		public static final String COL_CREATEDON = "CreatedOn";

		@Override
		public String createTableQuery() {
			// hasAnsdCorrect and AnsDate are TEXT columns, so their values are stored and compared
			// as strings.
			return "CREATE TABLE ContestLastAnswered (Id INTEGER PRIMARY KEY AUTOINCREMENT,UserId INTEGER, AnsDate TEXT, hasAnsdCorrect TEXT, count INTEGER,CreatedOn DATETIME)";
		}

		@Override
		public String dropTableQuery() {
			return "DROP TABLE IF EXISTS ContestLastAnswered";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
}

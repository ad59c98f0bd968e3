/*
 * Exercises ODBCAccess and ODBCDataSource against a live database named by system properties, with
 * defaults when they are unset. createPool builds the shared pool 1 once, and each test gets a
 * fresh connection and a new odbc_test table, dropped again afterwards. The tests check
 * InsertUpdate's return codes (row count, -2 for a duplicate key, -1 for other failures or no
 * connection), null from failed selects, failover between two pools, and that Disconnect returns
 * the connection.
 */
package com.re.common;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the database of the settings db.url, db.user and db.password.
 */
public class ODBCAccessTest
{
	static final String URL = System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/test");
	static final String USER = System.getProperty("db.user", "root");
	static final String PASSWORD = System.getProperty("db.password", "");
	/**
	 * No database server is expected on port 1, so pools built on this URL fail to connect.
	 */
	static final String NO_SERVER = "jdbc:mysql://127.0.0.1:1/test";

	ODBCAccess db;

	@BeforeClass
	public static void createPool()
	{
		ODBCDataSource.getInstance().createDataSource1(URL, USER, PASSWORD);
	}

	@Before
	public void createTable()
	{
		db = new ODBCAccess();
		assertTrue(db.Connect());
		// IF EXISTS removes a table left by an interrupted run without failing.
		db.InsertUpdate("DROP TABLE IF EXISTS odbc_test");
		// A DDL statement reports an update count of 0.
		assertEquals(0, db.InsertUpdate("CREATE TABLE odbc_test (id INT PRIMARY KEY, name VARCHAR(20), big BIGINT, price DOUBLE)"));
	}

	@After
	public void dropTable()
	{
		db.InsertUpdate("DROP TABLE odbc_test");
		db.Disconnect();
	}

	@Test
	public void connectRunsQueriesOnActivePoolAndFailsWithoutPool() throws Exception
	{
		ResultSet rs = db.Select("SELECT 1 + 1");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		// A data source with no pool created yields no connection.
		assertFalse(new ODBCAccess().ConnectToDataSource(new ODBCDataSource()));
	}

	@Test
	public void failoverSwitchesPools()
	{
		ODBCDataSource source = new ODBCDataSource();
		// Asking for pool 2 before it exists leaves pool 1 active.
		source.setActiveConnection(2);
		assertEquals(1, source.getActiveDataSourceId());
		source.createDataSource1(NO_SERVER, USER, PASSWORD);
		source.createDataSource2(URL, USER, PASSWORD);
		ODBCAccess access = new ODBCAccess();
		// Pool 1 points at NO_SERVER, so connecting falls over to pool 2.
		assertTrue(access.ConnectToDataSource(source));
		assertEquals(2, source.getActiveDataSourceId());
		assertNotNull(access.Select("SELECT 1"));
		access.Disconnect();
		// Reporting the active pool as failed switches back to pool 1.
		source.dataSourceFailed(source.getActiveDataSource());
		assertEquals(1, source.getActiveDataSourceId());

		// With both pools unreachable, connecting fails.
		source.createDataSource2(NO_SERVER, USER, PASSWORD);
		assertFalse(access.ConnectToDataSource(source));
	}

	@Test
	public void plainUpdatesReturnCounts()
	{
		assertEquals(2, db.InsertUpdate("INSERT INTO odbc_test (id, name) VALUES (1, 'a'), (2, 'b')"));
		assertEquals(2, db.InsertUpdate("UPDATE odbc_test SET name = 'c'"));
		// Id 1 already exists, so the duplicate key is reported as -2.
		assertEquals(-2, db.InsertUpdate("INSERT INTO odbc_test (id) VALUES (1)"));
		assertEquals(-1, db.InsertUpdate("INSERT INTO no_such_table VALUES (1)"));
		// A new ODBCAccess has no connection, so it returns -1.
		assertEquals(-1, new ODBCAccess().InsertUpdate("SELECT 1"));
	}

	@Test
	public void preparedUpdatesSetEachFieldType() throws Exception
	{
		db.CreatePrepareStatement("INSERT INTO odbc_test (id, name, big, price) VALUES (?, ?, ?, ?)");
		db.SetField(1, 7);
		db.SetField(2, "seven");
		db.SetField(3, 7000000000L);
		db.SetField(4, 7.25);
		assertEquals(1, db.InsertUpdate());
		// Running again with the same bound fields repeats id 7, giving -2.
		assertEquals(-2, db.InsertUpdate());
		ResultSet rs = db.Select("SELECT id, name, big, price FROM odbc_test");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt(1));
		assertEquals("seven", rs.getString(2));
		assertEquals(7000000000L, rs.getLong(3));
		assertEquals(7.25, rs.getDouble(4), 0);

		// Without Connect, preparing and binding raise nothing, but running gives -1 and Select
		// gives null.
		ODBCAccess idle = new ODBCAccess();
		idle.CreatePrepareStatement("SELECT 1");
		idle.SetField(1, "x");
		assertEquals(-1, idle.InsertUpdate());
		assertNull(idle.Select());
	}

	@Test
	public void selectReturnsRowsOrNull() throws Exception
	{
		db.InsertUpdate("INSERT INTO odbc_test (id, name) VALUES (1, 'a'), (2, 'b')");
		ResultSet rs = db.Select("SELECT name FROM odbc_test ORDER BY id");
		assertTrue(rs.next());
		assertEquals("a", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("b", rs.getString(1));
		assertFalse(rs.next());
		// Invalid SQL makes Select return null rather than throw.
		assertNull(db.Select("SELECT FROM"));
	}

	@Test
	public void preparedSelectRunsAgainWithNewFields() throws Exception
	{
		db.InsertUpdate("INSERT INTO odbc_test (id, name) VALUES (1, 'a'), (2, 'b')");
		db.CreatePrepareStatement("SELECT name FROM odbc_test WHERE id = ?");
		db.SetField(1, 1);
		ResultSet rs = db.Select();
		assertTrue(rs.next());
		assertEquals("a", rs.getString(1));
		db.SetField(1, 2);
		rs = db.Select();
		assertTrue(rs.next());
		assertEquals("b", rs.getString(1));
	}

	@Test
	public void disconnectReturnsConnectionToPool()
	{
		// The static limits shape only the pool built in the try block, and the finally restores
		// them so later tests see the old values.
		int maxActive = ODBCDataSource.mMaxActive;
		Long maxWait = ODBCDataSource.mMaxWait;
		ODBCDataSource.mMaxActive = 1;
		ODBCDataSource.mMaxWait = 1000L;
		ODBCDataSource source = new ODBCDataSource();
		try
		{
			source.createDataSource1(URL, USER, PASSWORD);
		}
		finally
		{
			ODBCDataSource.mMaxActive = maxActive;
			ODBCDataSource.mMaxWait = maxWait;
		}
		ODBCAccess first = new ODBCAccess();
		assertTrue(first.ConnectToDataSource(source));
		first.Disconnect();
		// After Disconnect this object no longer runs statements.
		assertEquals(-1, first.InsertUpdate("SELECT 1"));
		assertNull(first.Select("SELECT 1"));
		// With one connection allowed, this connect succeeds only because the first connection
		// went back to the pool.
		ODBCAccess second = new ODBCAccess();
		assertTrue(second.ConnectToDataSource(source));
		assertEquals(1, source.getActiveDataSourceId());
		second.Disconnect();
	}
}

package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Shared holder of up to two connection pools and of which one is active, 1 or 2.
 */
public class ODBCDataSource 
{
	private static ODBCDataSource cInstance = null;
	
	private DataSource mDataSource1=null;
	private DataSource mDataSource2=null;
	private int mCurrentConnection;
    
    /**
     * These settings are read only when a pool is built, so change them before createDataSource1
     * or createDataSource2.
     */
    public static int    mMaxActive=100;
    /**
     * Waits up to 20000 ms, that is 20 s, for a free connection when all 100 are in use.
     */
    public static Long   mMaxWait=20000L;
    public static int    mMaxIdle=30;
    public static int    mMinIdle=30;
    public static boolean mTestOnBorrow=true;
    public static boolean mTestOnReturn= false;
    public static Long   mTimeBetweenEvictionRunsMillis=-1L;
    public static int   mNumTestsPerEvictionRun=3;
    /**
     * 1800000 ms is 30 minutes. With the eviction interval at -1 the evictor never runs, so idle
     * connections are not removed by age.
     */
    public static Long   mMinEvictableIdleTimeMillis=1800000L;
    public static boolean mTestWhileIdle=false;
    public static long   mSoftMinEvictableIdleTimeMillis= -1L;
    public static boolean mLifo=true;
    
	public static synchronized ODBCDataSource getInstance()
	{
		if (cInstance == null) cInstance = new ODBCDataSource();
		return cInstance;
	}
	
	public void  createDataSource1(String connectURI,String username,String password)
	{
		this.mDataSource1=setupDataSource(connectURI, username, password);
	}
	
	public void  createDataSource2(String connectURI,String username,String password)
	{
		this.mDataSource2=setupDataSource(connectURI, username, password);
	}
	
	/**
	 * The pool blocks when exhausted, up to mMaxWait. The
	 * PoolableConnectionFactory registers itself with the pool and checks each borrowed connection
	 * with SELECT 1, and its connections autocommit.
	 */
	private DataSource setupDataSource(String connectURI,String username,String password) 
	{
		//
		// First, we'll need a ObjectPool that serves as the
		// actual pool of connections.
		//
		// We'll use a GenericObjectPool instance, although
		// any ObjectPool implementation will suffice.
		//
		ObjectPool connectionPool = new GenericObjectPool(null,mMaxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, mMaxWait,mMaxIdle, mMinIdle,
				mTestOnBorrow, mTestOnReturn, mTimeBetweenEvictionRunsMillis, mNumTestsPerEvictionRun,
				mMinEvictableIdleTimeMillis, mTestWhileIdle, mSoftMinEvictableIdleTimeMillis, mLifo);
																		
		//
		// Next, we'll create a ConnectionFactory that the
		// pool will use to create Connections.
		// We'll use the DriverManagerConnectionFactory,
		// using the connect string and credentials passed in.
		//
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectURI, username , password );

		//
		// Finally, we create the PoolableConnectionFactory, but we only need
		// the instance later on, so there's no need to do anything with a
		// reference variable.  The PoolableConnectionFactory instance
		// itself takes care of the necessary "wiring"...
		//
		@SuppressWarnings("unused")
		PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, connectionPool, null, "SELECT 1", false, true);
		//
		// Create the PoolingDataSource itself...
		//
		PoolingDataSource dataSource = new PoolingDataSource(connectionPool);
		
		
		return dataSource;
		
	}

	/**
	 * Any value other than 1 selects pool 2 only if it exists. Otherwise the active pool stays as
	 * it was.
	 */
	public void setActiveConnection(int pActive)
	{
		if (pActive == 1)
			this.mCurrentConnection = 1;
		else
			if (this.mDataSource2!=null)
				this.mCurrentConnection = 2;
		
		LoggerI log = Log5jImp.getInstance();	
		log.debug("DataSource:  Active Datasource is [%d]", this.mCurrentConnection);
	}
	
	public DataSource  getActiveDataSource()
	{
		if (this.mCurrentConnection ==1)
			return this.mDataSource1;
		else
			return this.mDataSource2;
	}
    
    public int  getActiveDataSourceId()
    {
       return this.mCurrentConnection;
    }
	
	//called to switch the current datasource to the other one if an error occurs
	public void dataSourceFailed(DataSource pActiveDataSource)
	{
		//logs an error and switches the active datasource;
		//it does not reconnect existing connections
		LoggerI log = Log5jImp.getInstance();
		// Pools are matched by reference, and anything other than pool 1 switches to pool 1.
		log.error("DataSource:  Datasource Failed on connection[%d] ", this.mCurrentConnection);
		
		//the first datasource failed so use the second.
		if (pActiveDataSource == mDataSource1)
			setActiveConnection(2);
		else
			setActiveConnection(1);
	}
	
	
	/**
	 * Starts on pool 1, so getActiveDataSource returns null until createDataSource1 runs.
	 */
	public ODBCDataSource() {
		LoggerI log = Log5jImp.getInstance();
        
        log.debug("ODBCDataSource InitialContext");
        
        setActiveConnection(1);
        
   }
}

/*
 * Holds one JDBC connection taken from an ODBCDataSource (by default the shared instance) and runs
 * plain or prepared SQL on it, keeping at most one Statement, one PreparedStatement and one
 * ResultSet open at a time. Callers connect first: until a connection is held, the methods do
 * nothing or return -1 or null. If the active pool cannot hand out a connection, it is reported as
 * failed so the data source can switch to its other pool, and one more attempt is made. Starting a
 * new statement or query closes the earlier one of the same kind. Errors are logged rather than
 * thrown to the caller.
 */
package com.re.common;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class ODBCAccess
{
	/**
	 * Null means not connected; Disconnect closes it and sets it back to null.
	 */
	Connection conn=null;
	Statement stm=null;
	ResultSet rst=null;
	/**
	 * Filled by SetField and run by the no-argument InsertUpdate and Select; each
	 * CreatePrepareStatement replaces it.
	 */
	PreparedStatement			ps=null;
	
	public boolean Connect()
    {	 
		ODBCDataSource odbcDataSource = ODBCDataSource.getInstance();
		return ConnectToDataSource(odbcDataSource);
    }
	
	public boolean ConnectToDataSource(ODBCDataSource odbcDataSource)
    {	 
		boolean result=false;
		LoggerI	log = Log5jImp.getInstance();
		if (odbcDataSource ==null)
    	{	
    		log.error("ODBCAccess: Error getting DataSource");
    		return false;
    	}
		
		DataSource loActiveDataSource = odbcDataSource.getActiveDataSource();
		if(loActiveDataSource ==null)
    	{	
    		log.error("ODBCAccess: Active DataSource null");
    		return false;
    	}
		
		try{

			conn = loActiveDataSource.getConnection();
			result= true;

		}catch(Exception e){
			log.exception(e, "EXCEPTION: ODBCAccess:Connect Cannot get connection to the DB, Trying other connection");
			odbcDataSource.dataSourceFailed(loActiveDataSource);
			// ConnectToSecondary makes one attempt against whichever pool is now active and does
			// not fall back again, so at most two attempts are made per call.
			return ConnectToSecondary(odbcDataSource);
		}
		return result;
    }
    
    private boolean ConnectToSecondary(ODBCDataSource odbcDataSource)
    {
        
        boolean result=false;
		LoggerI	log = Log5jImp.getInstance();
		if (odbcDataSource ==null)
    	{	
    		log.error("ODBCAccess: Error getting DataSource");
    		return false;
    	}
		
		DataSource loActiveDataSource = odbcDataSource.getActiveDataSource();
		if(loActiveDataSource ==null)
    	{	
    		log.error("ODBCAccess: Active DataSource null");
    		return false;
    	}
		
		try{

			conn = loActiveDataSource.getConnection();
			result= true;
            
		}catch(Exception e){
			log.exception(e, "EXCEPTION: ODBCAccess:Connect Cannot get connection to the DB, All Database Access Failed");
		}
        
		return result;
    }
	
	public void CreatePrepareStatement(String prepareStm){
		if (conn ==null) return;
	
    	// Closing the previous prepared statement also closes any result set produced from it, as
    	// JDBC requires.
    	closePStatement();
		try{
			ps = conn.prepareStatement(prepareStm); 
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:CreatePrepareStatement CreatePrepareStatement[%s] ",  prepareStm);
		}
	}
	
	/**
	 * Index is the 1-based JDBC parameter position. Calls are ignored until CreatePrepareStatement
	 * has succeeded.
	 */
	public void SetField(int index, String value)
	{
		if (ps ==null) return;
		try{
			ps.setString(index, value);
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	
	public void SetField(int index, int value)
	{
		if (ps ==null) return;
		try{
			ps.setInt(index, value);
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	
	public void SetField(int index, Long value)
	{
		if (ps ==null) return;
		try{
			// A null value fails when unboxed with a NullPointerException, which the SQLException
			// handler does not catch.
			ps.setLong(index, value);
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	
	public void SetField(int index, Double value)
	{
		if (ps ==null) return;
		try{
			ps.setDouble(index, value);
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");
		}
	}
	
    public void Disconnect()
    {
    	LoggerI	log = Log5jImp.getInstance();
    	log.debug("ODBCAccess:Disconnect Closing DB Connction");
    	// Result set and statements close before the connection that owns them.
    	closeResultSet();
    	closeStatement();
    	closePStatement();
    	closeConnection();
    }
    
    private void closeConnection()
	{
	  	if (conn !=null){
	  		try {
	  			conn. close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	  		conn =null;
	  	}
	}
	   
	private void closeResultSet()
	{
	  	if (rst !=null){
	  		try {
	  			rst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	  		rst =null;
	  	}
	}
	   
	private void closeStatement()
	{
	  	if (stm !=null){
	  		try {
	  			stm.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	  		stm =null;
	  	}
	}
	
	private void closePStatement()
	{
	  	if (ps !=null){
	  		try {
	  			ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	  		ps =null;
	  	}
	}
	
    /**
     * Returns the affected row count (an UPDATE changing 3 rows gives 3), -2 when MySQL reports an
     * integrity constraint violation such as a duplicate key, and -1 when there is no connection
     * or another SQL error occurs.
     */
    public int InsertUpdate(String query)
    {
    	int result=-1;
    	if (conn ==null) return -1;
    	// Closing the old statement also closes a result set returned earlier by Select(String).
    	closeStatement();
    	try {
    		stm  = conn.createStatement();
        	try {
				result = stm.executeUpdate( query );
			}
			catch (MySQLIntegrityConstraintViolationException sqle) {
				result=-2;
			}
			
		} catch (SQLException e) {
			LoggerI	log = Log5jImp.getInstance();
			log.exception(e,"EXCEPTION: ODBCAccess:InsertUpdate failed[%s] ",  query);
		}
		
		
		return result;
       } 

	/**
	 * Same return codes as InsertUpdate(String), using the fields set since
	 * CreatePrepareStatement.
	 */
	public int  InsertUpdate()
    {
    	int result=-1;
    	if (conn ==null) return -1;
    	if (ps ==null) return -1;
		try {
        		result = ps.executeUpdate();
        		
			} catch (MySQLIntegrityConstraintViolationException sqle) {
				result=-2;
			}
			catch (SQLException e) {
				LoggerI	log = Log5jImp.getInstance();
				log.exception(e,"EXCEPTION: ODBCAccess:InsertUpdate failed ");
        	}
		return result;
      } 
	
    /**
     * The returned ResultSet stays owned by this object; the caller must not rely on it after the
     * next Select, InsertUpdate(String) or Disconnect.
     */
    public ResultSet Select(String query)
    {
    	if (conn ==null) return null;
    	closeResultSet();
    	closeStatement();
	    
		try{
			stm  = conn.createStatement();
			rst = stm.executeQuery( query );
			
		}catch(Exception e){
    		LoggerI	log = Log5jImp.getInstance();
    		log.exception(e,"EXCEPTION: ODBCAccess:Select failed[%s] ",  query);
			return null;
		}
		return rst;
    }

     public ResultSet  Select()
     {
     	if (conn ==null) return null;
     	if (ps ==null) return null;
     	// Only the old result set is closed, so the prepared statement can be run again after
     	// changing its fields.
     	closeResultSet();

     	try{
         	rst = ps.executeQuery();
         	
         }catch(Exception e){
     		LoggerI	log = Log5jImp.getInstance();
     		log.exception(e,"EXCEPTION: ODBCAccess:Select failed ");
 			return null;
 		}
 		return rst;
    } 

}

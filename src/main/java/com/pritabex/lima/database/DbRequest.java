/*
 * Carries a request type code and an untyped payload to QueryGenerator.
 */
package com.pritabex.lima.database;

public class DbRequest {
	public int requestType;
	public Object requestData;
	
	public DbRequest(int type, Object data){
		requestType = type;
		requestData = data;
	}
	
	public Object getRequestData(){
		return requestData;
	}
	
	public int getRequestType(){
		return requestType;
	}
}

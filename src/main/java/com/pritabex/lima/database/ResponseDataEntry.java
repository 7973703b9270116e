/*
 * Carries a database result back: the request code it answers, an ArrayList of string-to-string
 * maps, and a boolean outcome flag, each set through its setter or directly.
 */
package com.pritabex.lima.database;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseDataEntry {
    public int requestType ;
    public ArrayList<HashMap<String, String>> responseData ;
    public boolean resultType ;


    public void setRequestType(int requestType){
        this.requestType = requestType ;
    }

    public void setResponseData(ArrayList<HashMap<String, String>> responseData){
        this.responseData = responseData ;
    }

    public void setResultType(boolean resultType){
        this.resultType = resultType ;
    }
}

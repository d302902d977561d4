/*
 * Counts the user as logged in when the stored "nickName" setting is not null, not empty and not
 * the text "null", as Commons.isNull decides.
 */
package com.belrelor.keepcar.commons;

import android.content.Context;

import com.belrelor.keepcar.persistence.AppSettings;

public class CheckLogin {

   public static Boolean isLogin(Context context){
	   if(Commons.isNull(AppSettings.get(context, "nickName"))){
		   return false;
	   }else{
		   return true; 
	   }
   }
   
}

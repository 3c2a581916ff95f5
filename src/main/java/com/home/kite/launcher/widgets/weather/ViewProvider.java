package com.home.kite.launcher.widgets.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.R;

import java.lang.reflect.Method;

/**
 * Lets a theme package signed as this app is supply the weather view through a class named <package>.ViewExtractor with
 * a static getWeatherView(Context). Otherwise the bundled layout is used.
 */
public class ViewProvider {
	
	Context packageContext;
	String packageName;
	Class<?> viewExtractor;
	
	public ViewProvider (Context context){
		
		packageContext = context;
		packageName = GetThemeResourses.getPackageName(context);
		// If the package is not found, or is not signed as this app is, packageContext stays the
		// caller's context, so the class lookup uses this app's loader.
		try {
			if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH)
				packageContext = context.createPackageContext(packageName,Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean hasViewExtractor(){
		
		try {
			
			viewExtractor = packageContext.getClassLoader().loadClass(packageName+".ViewExtractor");
			
			return true;

		} catch (ClassNotFoundException e) {
		
			viewExtractor = null;
		}

		return false;
	}
	
	public View getWeatherView(Context context){
		
		View defaultView = View.inflate(context, R.layout.weather_widget, null);
		View resultViews = defaultView;
		
		// Any failure along the way falls back to the bundled layout.
		if(hasViewExtractor()){
			
			Method method = findMethod("getWeatherView");
			
			if(method!=null){
			
				try {
					// The null receiver requires the method to be static.
					resultViews = (android.view.View) method.invoke(null, packageContext);
					
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		return resultViews;
	}
	

	
	/**
	 * Returns the method or null. It matches only a method declared on the class itself, with the
	 * exact (Context) signature. viewExtractor must already be set by hasViewExtractor.
	 */
	private Method findMethod(String methodName){
		
		Method method = null;
		try {
			method = viewExtractor.getDeclaredMethod(methodName, new Class[] {Context.class});
		} catch (Exception excep) {
		
			excep.printStackTrace();
		}
		
		return method;
	}
	


}

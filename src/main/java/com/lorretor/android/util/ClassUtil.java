/*
 * Static reflection helpers that match an object against a class by its exact runtime name, and
 * create new instances by looking a class up through its name.
 */
package com.lorretor.android.util;

public class ClassUtil {
	/**
	 * Compares exact runtime class names, so an instance of a subclass gives false, and a null
	 * instance throws when getClass is called.
	 */
	public static boolean isPackageClassEqual(Class base, Object instance){
        String baseClass = ClassUtil.getPackageClassName(base);
        
        String instanceClassName = instance.getClass().getName();
        if(instanceClassName.equals(baseClass)){
                return true;
        }
        else{
                return false;
        }
    }				
	public static String getPackageClassName(Class clas){
        return clas.getName();
	}
	public static Object getPackageClassInstance(Class clas){		
		String packageName = getPackageClassName(clas);
		Object obj = null;		
		try{
			Class newClass = Class.forName(packageName);
			obj = newClass.newInstance();
		}
		catch(Throwable t){
		}
		return obj;
	}
	public static Object getPackageClassInstance(Class clas, Class[] classParams, Object[] params){		
		String packageName = getPackageClassName(clas);
		Object obj = null;
		Class newClass;
		try{
			newClass = Class.forName(packageName);
			obj = newClass.getConstructor(classParams).newInstance(params);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return obj;
	}
}

/*
 * Minimal console logger, with one instance per logging class cached in a shared map. Normal
 * messages go to System.out and errors to System.err, each as one line followed by an optional
 * stack trace.
 */
package it.calvobex.barcode.logger;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class BarcodeLogger {
	
	private static final Map<Class<?>, BarcodeLogger> loggers = new HashMap<>();

	private final String className;

	public static BarcodeLogger getInstance(Class<?> loggingClass) {
		BarcodeLogger logger = loggers.get(loggingClass);
		if ( logger == null ) {
			// The second lookup inside the lock stops two racing threads from both creating and
			// storing a logger for the same class.
			synchronized ( loggers ) {
				logger = loggers.get(loggingClass);
				if ( logger == null ) {
					logger = new BarcodeLogger(loggingClass);
					loggers.put(loggingClass, logger);
				}
			}
		}
		return logger;
	}
	
	private BarcodeLogger(Class<?> loggingClass) {
		this.className = loggingClass.getSimpleName();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void logOut(String methodName, Object o) {
		log(System.out, methodName, o, null);
	}
	
	public void logErr(String methodName, Object o) {
		log(System.err, methodName, o, null);
	}
	
	public void logErr(String methodName, Object o, Throwable t) {
		log(System.err, methodName, o, t);
	}
	
	private static final String SEP = " | ";

	private void log(
			PrintStream ps,
			String methodName,
			Object o,
			Throwable t) {
		// Lines read "SimpleName | method | message". A null methodName drops the prefix, a null
		// message prints "null", and a stack trace goes to the same stream.
		StringBuffer msg = new StringBuffer();
		if ( methodName != null )
			msg
				.append(className)
				.append(SEP)
				.append(methodName)
				.append(SEP);
		msg.append(o != null ? o.toString() : "null");
		ps.println(msg.toString());
		
		if ( t != null ) {
			t.printStackTrace(ps);
		}
	}
}

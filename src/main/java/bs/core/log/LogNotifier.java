/*
 * Forwards exception stack traces to one Handler, registered by init and held only through a weak
 * reference, so logging does not keep that handler alive. e() prints the trace into a Bundle along
 * with the tag and section, and hands it to the handler. d() ignores its arguments. Nothing is
 * delivered before init or after the handler has been collected.
 */
package bs.core.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

public class LogNotifier {
	public static final String ERROR_PARAM = "error";
	public static final String STACK_PARAM = "stack";
	public static final String TAG_PARAM = "tag";
	public static final String SECTION_PARAM = "error";
	private static WeakReference<Handler> handlerReference;
	
	public static void init(Handler handler) {
		handlerReference = new WeakReference<Handler>(handler);
	}
	
	public static void e(String tag, Exception e)
	{
		e(tag, "", e);
	}

	public static void e(String tag, String section, Exception e)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream print = new PrintStream(baos);
		e.printStackTrace(print);
		// The static reference is read into a local once, so a concurrent init cannot swap it
		// between the null check and get().
		final WeakReference<Handler> reference = handlerReference;
		final Handler handler = reference != null ? reference.get() : null;
		if (handler != null) {
	        String trace = new String(baos.toByteArray());
	        Message msg = new Message();
	        Bundle bundle = new Bundle();
	        // The section text is stored under the ERROR_PARAM key.
	        bundle.putString(ERROR_PARAM, section);
	        
	        bundle.putString(TAG_PARAM, tag);
	        bundle.putString(STACK_PARAM, trace);
	        msg.setData(bundle);
			// handleMessage is called directly rather than posted, so the handler's code runs
			// synchronously on the thread that logged the exception.
			handler.handleMessage(msg);
		}
	}
	
	public static void d(String tag, Exception e)
	{
	    d(tag, "", e);
	}
	
	public static void d(String tag, String section, Exception e)
	{
		
	}
}

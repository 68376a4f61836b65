/*
 * Wraps one HttpURLConnection in a fixed order of calls. Connect opens it with the method given at
 * construction, GET by default, and writes a request body for POST. GetStrem and getResponseCode
 * then read the response, and DisConnect closes it. The _connect flag is set only when Connect
 * finishes without an exception, and every later call checks it, so reads before a successful
 * Connect return null or 404.
 */
package pelreren.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection
{
	HttpURLConnection _connection = null;
	boolean _connect = false;
	private String mMethod;
	
	public HttpConnection(String _method){
		mMethod = _method;
	}
	
	public HttpConnection(){
		this("GET");
	}
	
	/**
	 * Any exception while opening, connecting or writing the body is swallowed. The connection is
	 * torn down and false is returned, so callers learn of the failure only through the result.
	 */
	public boolean Connect(String path,byte[] _send) {
	   try {
	        URL url = new URL(path);
	        _connection = (HttpURLConnection)url.openConnection();
	        _connection.setRequestMethod(mMethod);
	        if ( mMethod.equals("POST")){
	        	_connection.setDoOutput(true);
	        }
	        _connection.connect();
	        
	        // The body is sent only for POST; for other methods _send is ignored. The setDoOutput
	        // call above is what lets getOutputStream work here.
	        if ( (mMethod.equals("POST")) && ( _send!=null))
	        {
	        	  OutputStream _postStream = _connection.getOutputStream();
	              _postStream.write( _send );
	              _postStream.close();
	        }
	        
	        _connect = true;
	    } catch (Exception e) {
	    	_connect = false;
	    	try{
	    		if ( _connection != null )
	    		{
	    			_connection.disconnect();
	    			_connection = null;
	    		}
	    	}catch(Exception ex)
	    	{
	    	}
	    }
	    return _connect;
    }
    
    public boolean Connect(String path) {
    	return Connect(path,null);
   }
    
    public void DisConnect()
    {
    	if( _connect)
    	{
    		try{
    			_connection.disconnect();
    		}catch(Exception e){
    			try{
		    		if ( _connection != null )
		    		{
		    			_connection.disconnect();
		    			_connection = null;
		    		}
		    	}catch(Exception ex)
		    	{
		    	}
    		}
    		_connect = false;
    	}
    }
    
    
    public InputStream GetStrem()
    {
    	InputStream _is = null;
    	if ( _connect )
    	{
    		try {
    			_is = _connection.getInputStream();
    		} catch (Exception e) {
    			 try{
    				 if ( _connection != null )
    		    		{
    		    			_connection.disconnect();
    		    		}
    		    	}catch(Exception ex)
    		    	{
    		    	}
    		}
    	}
    	return _is;
    }
    
    public int getResponseCode() {
    	// 404 is returned both when not connected and when reading the status fails, so it also
    	// stands for having no response at all.
    	int code = HttpURLConnection.HTTP_NOT_FOUND;
    	if ( _connect )
    	{
    		try {
						code = _connection.getResponseCode();
					} catch (IOException e) {
						e.printStackTrace();
					}
    	}
    	return code;	
    }
}

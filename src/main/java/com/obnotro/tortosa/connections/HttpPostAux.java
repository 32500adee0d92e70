/*
 * Performs a blocking HTTP GET or POST and parses the response body as one JSON object.
 * getServerData clears the stream field, then runs the chosen connect method, which stores the
 * response content stream in is. GetPostResponse reads that stream as UTF-8 into result, and
 * GetJSONObject parses result. Because these steps pass data through instance fields, one instance
 * must not serve two calls at the same time. A null return means no stream was obtained or the
 * body was not a JSON object.
 */
package com.obnotro.tortosa.connections;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostAux {
    /**
     * 30000 ms, used for the connection timeout, the socket read timeout and the
     * connection-manager wait.
     */
    final int TIMEOUT = 30 * 1000; // 30 segundos maximo para intentar conectar
    
    /**
     * Holds the response body stream; it stays null when a connect method fails.
     */
    InputStream is = null;
    /**
     * Holds the text of the last body read; GetJSONObject parses whatever is stored here.
     */
    String result = "";

    public enum Method{
        GET,
        POST
    }

    public HttpPostAux() {

    }

    public JSONObject getServerData(List<NameValuePair> postParameters, String url) {
        // POST is the default method.
        return getServerData(postParameters,  url, Method.POST);
    }

    public JSONObject getServerData(List<NameValuePair> postParameters, String url, Method method){
        is = null;
        // Any method other than GET, including null, takes the POST path.
        if(method == Method.GET) {
            HttpGetConnect(postParameters, url);
        }
        else{
            HttpPostConnect(postParameters, url);
        }

        // Failed connections leave is null; it is cleared before each call on this instance.
        if(is != null){
            // Reads and closes the stream before parsing.
            GetPostResponse();
            return GetJSONObject();
        }
        else{
            return null;
        }
    }
    
    
    /**
     * Builds a new client on every call; any failure is logged and leaves is null.
     */
    private void HttpPostConnect(List<NameValuePair> postParameters, String urlString){
        // Crear cliente HTTP
        try{
            HttpClient httpClient = new DefaultHttpClient();

            // Verificador de nombres de servidor propio para https
        	SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        	// HTTPS on port 443 uses CustomHostnameVerifier for host name checks.
        	sslSocketFactory.setHostnameVerifier(new CustomHostnameVerifier());
			Scheme httpsScheme = new Scheme("https", sslSocketFactory, 443);
			httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);

	        //Parametros de TImeout
            final HttpParams httpParams = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
	        ConnManagerParams.setTimeout(httpParams, TIMEOUT);

            HttpPost httpPost = new HttpPost(urlString);
            // Form fields are sent as UTF-8, the charset in which the reply is read.
            httpPost.setEntity(new UrlEncodedFormEntity(postParameters,HTTP.UTF_8));
            // The status code is not examined, so the body of any response, including an error
            // status, is read and parsed.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(SocketTimeoutException e){
            Log.e("(1) HttpPostAux.HttpPostConnect", "Error in http connection: "+e.toString());
            e.printStackTrace();
        }catch(Exception e){
            Log.e("(2) HttpPostAux.HttpPostConnect", "Error in http connection: "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * postParameters is not added to the request, so any query must already be part of urlString.
     */
    private void HttpGetConnect(List<NameValuePair> postParameters, String urlString){
        // Crear cliente HTTP
        try{
            HttpClient httpClient = new DefaultHttpClient();
            Log.d("HttpGetConnect", urlString);
            final HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            ConnManagerParams.setTimeout(httpParams, TIMEOUT);
            HttpGet httpGet = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            Log.e("HttpPostAux.HttpGetConnect", "Error in http connection: "+e.toString());
        }
    }

    public void GetPostResponse(){
        //Guardo el resultado en un String

        try{
            // Reads line by line with an 8-character buffer and appends "\n" after each line, so
            // "a\r\nb" becomes "a\nb\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line + "\n");
            }
            // The stream is closed only when the whole read succeeds.
            is.close();
            result=sb.toString();
            Log.d("GetPostResponse", "result = " + result);

        }catch(Exception e){
            Log.e("HttpPostAux.getpostresponse", "Error: "+e.toString());
        }
    }

    public JSONObject GetJSONObject(){
        //Transformar el string a un objeto json

        try{
            Log.d("jsonobject",result);
            // The body must be a JSON object; an array, an empty body or other text is logged and
            // yields null.
            JSONObject jObject = new JSONObject(result);
            return jObject;


        }catch(JSONException e){
            Log.e("HttpPostAux.getjsonobject", "Error: "+e.toString());
        }

        return null;
    }
}

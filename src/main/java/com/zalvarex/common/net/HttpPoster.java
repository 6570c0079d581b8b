package com.zalvarex.common.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPoster {

    /**
     * Returns null on any failure, including network errors; the exception is only printed. A null
     * pair list sends an empty form, and parameters are encoded as UTF-8.
     */
    public static String postForm(final String url, List<BasicNameValuePair> nameValuePairs) {
        String response = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            nameValuePairs = nameValuePairs == null ? new ArrayList<BasicNameValuePair>() : nameValuePairs;
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            response = readResponse(httpResponse);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return(response);
    }

    /**
     * Returns "Error" if reading fails. Every line, including the last, ends with a newline.
     */
    private static String readResponse(HttpResponse res) {
        InputStream is = null;
        String return_text = "Error";
        try {
            is = res.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            is.close();
            return_text = builder.toString();
        }
        catch (Exception e) {

        }
        return return_text;
    }

}

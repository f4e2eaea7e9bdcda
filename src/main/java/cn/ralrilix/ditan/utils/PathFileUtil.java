/*
 * Static helpers that read streams and Android assets. They turn a stream into text or bytes, load
 * every image in an assets folder into a map keyed by file name, and turn an image file into a
 * Base64 string. The stream readers close the stream they are given and print errors rather than
 * throw them.
 */
package cn.ralrilix.ditan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

/**
 * ClassName:PathFileUtil
 * Function:处理assets文件夹下的文件夹读取与图片读取
 * 
 */
public class PathFileUtil {

private final static String defaultEncode="utf-8";
	
	/**
	 * 
	 * Function:将inputStream转换成字符串
	 * 
	 * @param in 流
	 * @param code 文件编码
	 * @return 返还读出的字符串
	 * 
	 */
	public  static String inStreamToString( InputStream in, String code )
	{
		// A null stream, or any failure while reading, returns null; the caller's stream is closed
		// either way.
		if ( in != null )
		{
			InputStreamReader reader = null;
			LineNumberReader print = null;
			StringBuilder builder = null;
			try
			{
				builder = new StringBuilder();
				reader = new InputStreamReader( in, code );
				print = new LineNumberReader( reader );
				String line = print.readLine();
				while ( line != null )
				{
					// Each line is trimmed and followed by \n, so indentation and \r\n endings are
					// lost, and non-empty text always ends with a newline.
					builder.append( line.trim() + "\n" );
					line = print.readLine();
				}
				return builder.toString();

			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if ( reader != null ) reader.close();
					if ( print != null ) print.close();
					in.close();
				}
				catch ( IOException e )
				{

					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Function:以固定长度分隔读取InputStream流中内容返还byte[]数据
	 * 
	 * @param in 流
	 * @return 返还byte[]
	 * 
	 */
	public static byte[] getBytesFromInputStream( InputStream in )
	 {
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 int len = 0;
		try
		{
			// The loop stops when read returns 0 or -1; after an error, the bytes gathered so far
			// are still returned.
			byte[] buff = new byte[4086];
			while ( ( len = in.read( buff ) )> 0 )
			{
				stream.write( buff, 0, len );
			}

		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.flush();
				stream.close();
				// Closes the caller's stream as well.
				in.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		 return stream.toByteArray();
	 }
	
	/**
	 * 
	 * Function:读取assets文件夹指定路径的图片以文件名（后缀）作为key
	 * 
	 *@param context 为当前activity实例
	 * @param dirName是图片名称路径
	 * @return 返还HashMap
	 * 
	 */
	final public static HashMap<String,Bitmap> loadImageByMap(Context context,String dirName)
	 {
		HashMap<String,Bitmap> hashMap=new HashMap<String, Bitmap>();
		String [] imgs=new String[0];
		InputStream in=null;
	    try
	    {
	      // If listing fails, imgs stays empty and an empty map is returned.
	      imgs=context.getAssets().list(dirName);
	    }
	    catch ( IOException e )
	    {
	       e.printStackTrace();
	    }
	    for(int i=0;i<imgs.length;i++)
	    {
		    // The key is the bare file name with its extension, such as "a.png" inside dirName.
		    String imgKey=imgs[i];
	    	try
	    	{
	    		in=context.getAssets().open(dirName+"/"+imgKey);
	    		// BitmapFactory returns null for a file it cannot decode, so such a key maps to
	    		// null; an IOException skips only that file.
	    		hashMap.put( imgKey, BitmapFactory.decodeStream( in ) );
	    		in.close();
	    	}
	    	catch ( IOException e )
	    	{
	    		e.printStackTrace();
	    	}
	    }
	    
	    return hashMap;
	 }
	
	/**
	 * 
	 * Function:将Bitmap进行Base64编码为String返还
	 * 
	 * @param path图片路径
	 * @return 返还Base64编码后的String
	 * 
	 */
	public static String base64StringFromImage(final String path){
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Requests four bytes per pixel for the decoded bitmap.
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    Bitmap bitmap=null;;
	    try{
	    	bitmap = BitmapFactory.decodeFile(path, options);
	    }catch(Exception e){
	    	e.printStackTrace();
	    	// After an exception, the same decode runs once more, and this second attempt is not
	    	// guarded.
	    	bitmap = BitmapFactory.decodeFile(path, options);
	    }
	    byte[] byteArray =ImageUtil.getBytesFromBitmap(bitmap);
	    // Base64.DEFAULT inserts line breaks into the encoded text.
	    return new String(Base64.encode(byteArray, Base64.DEFAULT)); 
	}
}

/*
 * Reads UTF-8 text from a file path or a stream into a single String, and picks a cache directory.
 * Both readers join lines without their line breaks and return null on any exception, printing its
 * stack trace.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils
{
    public String readFile(String jsonPath)
    {
        String json = "";
        BufferedReader reader = null;

        try
        {
            FileInputStream fis = new FileInputStream(jsonPath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            reader = new BufferedReader(isr);

            String tmp = "";
            // readLine strips line terminators, so lines are joined with nothing between them: a
            // file with lines "a" and "b" yields "ab". An empty file yields an empty string, not
            // null.
            while ((tmp = reader.readLine()) != null)
            {
                json += tmp;
            }

            // The reader is closed here and again in finally; closing an already closed
            // BufferedReader has no effect, and the finally close also covers the error paths.
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    public String readFile(InputStream is)
    {
        String json = "";
        BufferedReader reader = null;

        try
        {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            String tmp = "";
            while ((tmp = reader.readLine()) != null)
            {
                json += tmp;
            }
            // Closing the reader closes the caller's stream as well, so the stream cannot be
            // reused after this method returns.
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    public String getDiskCacheDir(Context context)
    {
        // External storage counts as usable when it is mounted, or when it is built in and not
        // removable; otherwise the app's internal cache directory is used.
        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();

        final String cachePath;
        if (externalStorageAvailable)
        {
            cachePath = context.getExternalCacheDir().getPath();
        }
        else
        {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }
}

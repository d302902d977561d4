/*
 * Returns the first signing certificate, as the string from Signature.toCharsString, either of an
 * APK file on disk or of the running app. Both paths go through getSignature, which turns a
 * missing package info or an empty signature list into null.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Reads the signing certificate of a downloaded package and of the installed app, so an update is
 * only installed when both match.
 */
public class GetSignature
{
    private Context context;

    public GetSignature(Context context)
    {
        this.context = context;
    }

    /**
     * 安装包文件的签名,没有时返回null
     */
    public String getSignatureFromFile(File file)
    {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        return getSignature(info);
    }

    /**
     * 当前已安装应用的签名,没有时返回null
     */
    public String getApplicationSignature()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return getSignature(info);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    private String getSignature(PackageInfo info)
    {
        if (info == null || info.signatures == null || info.signatures.length == 0)
        {
            return null;
        }
        // Only the first certificate is used; any further signers are ignored.
        return info.signatures[0].toCharsString();
    }
}

/*
 * Initializes the ARouter routing library when the application is created. In debug mode
 * (AppUtils.isDebug) it only turns on ARouter logging and debugging. Otherwise it ends the process
 * when fox.core.util.AppUtils.isAdopt returns true, then computes an MD5 digest of the app's
 * signing certificate and passes it to SignCheckUtils.signMd5Check. ARouter.init runs last in both
 * modes; attachBaseContext does nothing.
 */
package com.obnozo.framework.application;

import a.a.a.a.a_2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.core.AppUtils;
import com.obnozo.framework.facade.template.IApplicationLike;
import com.torlario.safepackagejni.SignCheckUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 路由组件初始化
 */

public class ARouterApplication implements IApplicationLike {
    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application application) {
        if (AppUtils.isDebug){
            ARouter.openLog();     // Print log
            ARouter.openDebug();   // Turn on debugging mode
        }else {
            if (fox.core.util.AppUtils.isAdopt(application)){
                System.exit(0);
            }
            PackageManager pm = application.getPackageManager();
            String packageName = application.getPackageName();
            String signMd5 = "";
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                byte[] cert = null;
                // Above API level P (28) the signer is read from signingInfo's APK content
                // signers; older levels use the GET_SIGNATURES field. Both branches use only the
                // first signer.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    Signature[] signatures = application.getPackageManager()
                            .getPackageInfo(application.getPackageName(),
                                    PackageManager.GET_SIGNING_CERTIFICATES)
                            .signingInfo
                            .getApkContentsSigners();
                    Signature apkSign = signatures[0];
                    cert = apkSign.toByteArray();
                }
                else {
                    packageInfo = pm.getPackageInfo(packageName,flags);

                    Signature[] signatures = packageInfo.signatures;
                    cert = signatures[0].toByteArray();
                }
                // The signature bytes are parsed as an X.509 certificate and re-encoded, so the
                // digest covers the certificate's encoded form.
                InputStream input = new ByteArrayInputStream(cert);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                MessageDigest md = MessageDigest.getInstance("MD5");
                //得到md5摘要
                md.update(c.getEncoded());
                // 获得一个MD5哈希字节数组
                byte[] mdsMD5Bytes = md.digest();
                // a_2.a converts the 16-byte MD5 digest into the string that is checked.
                signMd5 = a_2.a(mdsMD5Bytes);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            SignCheckUtils.signMd5Check(signMd5.trim());
        }
        // The debug switches above are applied before init in debug mode; init itself runs in both
        // modes.
        ARouter.init(application);
    }

    private boolean isDebug(){
        return false;
    }

}

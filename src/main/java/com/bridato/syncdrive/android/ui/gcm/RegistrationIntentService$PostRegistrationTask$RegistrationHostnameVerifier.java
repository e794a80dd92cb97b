/*
 * Accepts an HTTPS host for the registration post only when its name occurs as a substring of the
 * registration URL or of the service's baseUrl, and then lets the platform's default hostname
 * verifier judge the session. Any other host is rejected outright.
 */
package com.bridato.syncdrive.android.ui.gcm;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class RegistrationIntentService$PostRegistrationTask$RegistrationHostnameVerifier implements HostnameVerifier
{
    final RegistrationIntentService$PostRegistrationTask task;

    RegistrationIntentService$PostRegistrationTask$RegistrationHostnameVerifier(RegistrationIntentService$PostRegistrationTask task)
    {
        this.task = task;
    }
    
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        if (task.service.getRegistrationUrl().contains(hostname))
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        if (task.service.baseUrl.contains(hostname))
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        return false;
    }
}

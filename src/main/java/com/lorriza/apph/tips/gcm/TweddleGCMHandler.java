package com.lorriza.apph.tips.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.lorriza.apph.tips.helper.ConnectionMonitor;
import com.lorriza.apph.tips.helper.DeviceInfo;

import java.util.Map;

/**
 * Classe di appoggio per la gestione del messaggio GCM da/verso TWEDDLE.
 *
 * Se l'applicazione è interessata a ricevere un token da Google, deve iscriversi a questa classe,
 * ed iniziare l'ottenimento del token. In caso la connessione al web non è disponibile, l'iscrizione alla classe
 * di connessione viene effettuata, ciclando la dove l'applicazione viene notificata sull'utilizzabilità del web.
 */

public class TweddleGCMHandler implements ConnectionMonitor.ConnectionListener {
	
	public static String GOOGLE_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    /**
     * Only the most recent callback is kept; it is reused when the connection comes back.
     */
    private TokenObtainedCallback currTokenObtainedCallback;

    /** The one request queue, with its worker threads, that every token save uses. */
    private static RequestQueue queue;

    @Override
    public void connectionUnavailable(Context context) {
    }

    @Override
    public void connectionAvailable(Context context) {
        // Retries the whole token request with the callback stored when the device was offline.
        obtainToken(context, currTokenObtainedCallback);
    }

    /**
     * Returns false on any Play Services failure. A resolution dialog is shown only for
     * recoverable errors and only when the context is an Activity; 9000 is its request code.
     */
    private boolean checkPlayServices(final Context context) {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, 9000).show();
                        }
                    });
					return false;
                }
            } else {
                Log.e(getClass().getSimpleName(), "This device does not support google play service!");
			}
			return false;
        }
        return true;
    }

    private void saveGCMToken
    (
        final Context context,
        final String token
    ) {
        // An empty token means the request failed, so nothing is sent to the server.
        if (!token.isEmpty()) {
            final TweddleGCMHandler handler = this;

            // POST si fa con uno StringRequest
            String tweddleUrl = "https://push.example/_mobileNotify.php?command=deviceRegistration";
            final DeviceInfo device = new DeviceInfo(context);
            final Map<String, String> params = device.getHashMap(token);
            StringRequest stringRequest = new StringRequest
            (
                Request.Method.POST,
                tweddleUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.w(handler.getClass().getSimpleName(), "OK: " + response);
                        // Success or error both stop further retries on reconnect.
                        ConnectionMonitor.getInstance(context).removeConnectionListener(handler);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.e(handler.getClass().getSimpleName(), "KO: " + error.getMessage(), error);
                        ConnectionMonitor.getInstance(context).removeConnectionListener(handler);
                    }
                }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley sends this map form-encoded as the POST body.
                    return params;
                };
            };

            //Aggiungo lo stringRequest alla coda delle richieste HTTP, una sola per l'app:
            if (queue == null)
                queue = Volley.newRequestQueue(context.getApplicationContext());
            queue.add(stringRequest);
        }
    }

    /**
     * Rappresenta la receiver callback di chi sta richiedendo il token all'ottenimento dello stesso
     */
    public interface TokenObtainedCallback {
        public void call(String token);
    }

    /**
     * Ottiene il token se la connessione è disponibile; si blocca e si ripropone in automatico
     * al termine della connessione web in caso non la abbia. Questo comportamento è valido per tutto
     * il ciclo di vita dell'applicazione.
     */
    public void obtainToken(final Context context, final TokenObtainedCallback callback)
    {
        // Mi rendo interessato ad ottenere il token
        ConnectionMonitor connectionMonitor = ConnectionMonitor.getInstance(context);
        // When offline, this instance registers itself and connectionAvailable calls back here
        // later.
        if (!connectionMonitor.isConnected()) {
            // Mi iscrivo alla connessione, ma con callback immediato alla connessione avvenuta
            currTokenObtainedCallback = callback;
            connectionMonitor.addConnectionListener(this);
        } else {
            // Di seguito c'è il codice che gestisce l'interazione con GCM
            final String projectId = TweddleGCMHandler.GOOGLE_PROJECT_NUMBER;
            // No token is requested without Play Services, and the callback is not called.
            if (!checkPlayServices(context)) {
                return;
            }
            // With an empty project number no request is made and the callback is never called.
            if (!projectId.isEmpty()) {
                final TweddleGCMHandler handler = this;
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        InstanceID instanceID = InstanceID.getInstance(context);
                        String token;
                        try {
                            // getToken blocks on network I/O, so it runs off the main thread.
                            token = instanceID.getToken(projectId, "GCM", null);
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), e.getMessage(), e);
                            // Return empty string in case exception has been thrown
                            token = "";
                        }
                        return token;
                    }

                    @Override
                    protected void onPostExecute(final String token) {
                        super.onPostExecute(token);

                        // Salvo il token che ho ottenuto
                        handler.saveGCMToken(context, token);
                        if (callback != null) {
                            // Called even with an empty token, so callers must handle "".
                            callback.call(token);
                        }
                    }
                };

                // The thread pool executor keeps this from queueing behind other serial
                // AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

}

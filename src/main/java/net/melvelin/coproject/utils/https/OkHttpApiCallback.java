/*
 * Callback with one method that receives an OkHttpApiResponse.
 */
package net.melvelin.coproject.utils.https;

public interface OkHttpApiCallback {
    void call(OkHttpApiResponse response);
}

/*
 * Single-method callback that receives an OkHttpApiResponse.
 */
package net.melvelin.zkb.utils.https;

import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public interface OkHttpApiCallback {
	public void call(OkHttpApiResponse apiResponse);
}

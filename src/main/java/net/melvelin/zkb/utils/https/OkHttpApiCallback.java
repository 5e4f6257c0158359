package net.melvelin.zkb.utils.https;

public interface OkHttpApiCallback {
	public void call(OkHttpApiResponse apiResponse);
}

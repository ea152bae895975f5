/*
 * Builds and caches Retrofit clients for the logged-in user's server, for a widget, and for the
 * community URL. Each getter creates its client on first use. The server and widget clients come
 * from retrofitShared, which reloads pins and attaches the pinning SSL factory, trust manager,
 * hostname verifier and SpicePicasso to one OkHttpClient. httpBuilder adds the cloud re-login
 * interceptor for cloud-type profiles, then SpiceInterceptor for headers and cookies, plus a disk
 * cache. clear drops the server and community clients so the next getter rebuilds them for
 * whichever user is current.
 */
package com.belsanor.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belsanor.Constants;
import com.belsanor.aaandroid.AAAndroid;
import com.belsanor.cache.AppCookiesManager;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.ProfileUser;
import com.belsanor.networking.Pinning.CertificatePinsManger;
import com.belsanor.networking.Pinning.SpicySSLSocketFactory;
import com.belsanor.networking.Pinning.X509TrustManagerPinning;
import com.belsanor.networking.ProgressResponseBody;
import com.belsanor.services.LoginService;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitProvider {
	private static final RetrofitProvider ourInstance = new RetrofitProvider();
	private static final long CACHE_SIZE = 10 * 1024 * 1024; // 10 MiB
	
	/**
	 * Each field is null until its getter or init method builds it; clear resets only retrofit and
	 * retrofitPN, so retrofitWidget persists.
	 */
	private Retrofit retrofit, retrofitPN, retrofitWidget;

	private RetrofitProvider() { }
	
	public static Retrofit getRetrofitForWidget(Context context, ProfileUser profileUser){
		// initHDServerForWidget does nothing when context is null, so this can return null.
		if(ourInstance.retrofitWidget == null) initHDServerForWidget(context, profileUser);
		return ourInstance.retrofitWidget;
	}

	public static Retrofit getRetrofit(Context context) {
		// init leaves the field null if context is null or no user is cached or stored, so null
		// can be returned and the next call tries again.
		if(ourInstance.retrofit == null) init(context);
		return ourInstance.retrofit;
	}
	
	public static Retrofit getRetrofitPN(Context context) {
		if(ourInstance.retrofitPN == null) initPN(context);
		return ourInstance.retrofitPN;
	}

	public static void clear() {
		SpicePicasso.clear();
		ourInstance.retrofit = null;
		ourInstance.retrofitPN = null;
	}

	/**
	 * The varargs flag is only passed on; SpiceInterceptor treats exactly one argument as a widget
	 * call, whatever its value.
	 */
	private OkHttpClient.Builder httpBuilder(Context context, @NonNull ProfileUser profileUser, Boolean... isWidetCall) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Interceptors run in the order they are added, so CloudAuthenticator wraps
		// SpiceInterceptor and its retried request passes through header setup again.
		if (profileUser.isCloudType()) builder.addInterceptor(new CloudAuthenticator(context, profileUser));
		builder.addInterceptor(new SpiceInterceptor(profileUser, context, isWidetCall));
		builder.cache(getCache(context));
		return builder;
	}

	private Retrofit retrofitShared(Context context, @NonNull ProfileUser profileUser, Boolean... isWidetCall) {
		// Pins are reloaded from storage first so the trust manager and hostname verifier see the
		// current pins for this server.
		CertificatePinsManger.restore(context);
		OkHttpClient.Builder builder = ourInstance.httpBuilder(context, profileUser, isWidetCall);

		final String pinnedServer = profileUser.getServer();
		builder.sslSocketFactory(new SpicySSLSocketFactory(context, profileUser.getServer()),
				new X509TrustManagerPinning(context, profileUser.getServer()));
		builder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				// A server whose public key is pinned is identified by that key in the trust manager
				if (pinnedServer != null && CertificatePinsManger.getPinByHost(pinnedServer) != null)
					return true;
				// Without a stored pin for the profile's server, the platform's default verifier
				// checks the hostname against the session.
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});

		OkHttpClient client = builder.build();
		// Image loading shares this client, so its requests get the same pinning, interceptors and
		// cache.
		SpicePicasso.setup(context, profileUser, client);
		return new Retrofit.Builder()
				.baseUrl(profileUser.getCompleteServerUrl(context))
				.addConverterFactory(JacksonConverterFactory.create())
				.client(client)
				.build();
	}
	
	public static void initHDServerForWidget(Context context, @NonNull ProfileUser profileUser){
		if(context != null) ourInstance.retrofitWidget = ourInstance.retrofitShared(context, profileUser, true);
	}

	public static void init(Context context) {
		ProfileUser user = Cache.getCurrentUser();
		// Falls back to the persisted logged-in user when the cache holds none.
		if(user == null)
			user = new Persistence(context).getUserLogged();

		if (ourInstance.retrofit == null && context != null && user != null) {
			ourInstance.retrofit = ourInstance.retrofitShared(context, user);
		}
	}
	
	public static void initPN(Context context) {
		ProfileUser user = Cache.getCurrentUser();
		if(user == null)
			user = new Persistence(context).getUserLogged();

		if (ourInstance.retrofitPN == null && context != null && user != null) {
			// The community client reuses the user's interceptors and cache but gets no pinning
			// socket factory or custom hostname verifier.
			OkHttpClient.Builder builder = ourInstance.httpBuilder(context, user);
			ourInstance.retrofitPN = new Retrofit.Builder()
					.baseUrl(Constants.community_url)
					.addConverterFactory(JacksonConverterFactory.create())
					.client(builder.build())
					.build();
		}
	}

	private okhttp3.Cache getCache(Context context) {
		// All clients share the "retrofit" subdirectory of the app cache directory and its size
		// limit.
		File httpCacheDirectory = new File(context.getCacheDir(), "retrofit");
        return new okhttp3.Cache(httpCacheDirectory, CACHE_SIZE);
	}

	private static String getBasicHeaderValue(ProfileUser profileUser, String host) {
		String username = profileUser.getUsername();
		String password = profileUser.getPassword();

		// Community credentials replace the profile's own only when the host is the community
		// URL's host and both values are set.
		if (host.equals(Uri.parse(Constants.community_url).getHost()) && profileUser.getCommunityPassword() != null && profileUser.getCommunityUsername() != null) {
			username = profileUser.getCommunityUsername();
			password = profileUser.getCommunityPassword();
		}

		// E.g. username "a" and password "b" give "a:b", encoded as "Basic YTpi"; NO_WRAP keeps
		// the value free of line breaks.
		String creds = String.format("%s:%s", username, password);
		return "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
	}

	private static class CloudAuthenticator implements Interceptor {

		Context context;
		ProfileUser user;

		CloudAuthenticator(Context context, ProfileUser user) {
			this.context = context;
			this.user = user;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);

			// Only a 404 triggers a re-login; any other response is returned unchanged.
			if(response.code() != 404) return response;

			final AtomicBoolean result = new AtomicBoolean();
			// The latch blocks this network thread until the login callback fires once, on either
			// success or failure.
			final CountDownLatch latch = new CountDownLatch(1);

			new LoginService().login(context, user.getUsername(), user.getPassword(), new AAAndroid.Callback() {
				@Override
				public void onSuccess(@NotNull List<String> cookies) {
					// An empty cookie list is treated as failure, so nothing is stored and no
					// retry follows.
					if (!cookies.isEmpty()) {
						user.setAaaCookies(TextUtils.join(";", cookies));
						new Persistence(context).updateProfileInDB(user);
						result.set(true);
					}
					latch.countDown();
				}

				@Override
				public void onFailure(@NotNull AAAndroid.Error error) {
					latch.countDown();
				}
			});

			try {
				// An interrupt ends the wait; whether a retry happens then depends only on whether
				// the callback has already set result.
				latch.await();
			} catch (InterruptedException e) {}

			if(result.get()) {
				// The first response is closed before the retry so its connection is released. The
				// retry goes through SpiceInterceptor again, which shares this user object and so
				// sends the new AAA cookies.
				response.close();
				response = chain.proceed(request);
			}

			return response;
		}
	}

	private class SpiceInterceptor implements Interceptor {

		private Context context;
		private Boolean fromWidget = false;
		private final ProfileUser profile;

		private SpiceInterceptor(@NonNull ProfileUser profile, Context context, Boolean... isWidetCall) {
			this.profile = profile;
			this.context = context;
			// fromWidget becomes true whenever exactly one varargs value is passed, even
			// Boolean.FALSE.
			if(isWidetCall.length == 1) fromWidget = true;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			boolean isTablet = Persistence.isTablet(this.context);
			String header = "Belsanor Android mobile - phone";
			if (isTablet)
				header = "Belsanor Android mobile - tablet";

			String path = chain.request().url().encodedPath();
			String redirectHost = chain.request().url().host();

			// On these older API levels a CookieSyncManager instance is created before
			// CookieManager is used below.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				CookieSyncManager.createInstance(context);
			}

			Request.Builder builder = chain.request().newBuilder();

			builder.addHeader("User-Agent", header);

			// Basic credentials are attached only when the request host equals the profile's
			// server host, so requests to other hosts do not get them.
			if (profile.isDesktop()) {
				String basicHeaderValue = getBasicHeaderValue(profile, redirectHost);
				if (redirectHost.equals(Uri.parse(profile.getCompleteServerUrl()).getHost()))
					builder.addHeader("Authorization", basicHeaderValue);
			}

			// Cloud profiles with AAA cookies send only those. Otherwise help-desk cookies and the
			// WebView cookie for the URL are added, except on the user_role endpoint and for
			// widget calls.
			if (profile.isCloudType() && profile.getAaaCookies() != null) {
				builder.addHeader("Cookie", profile.getAaaCookies());
			} else if(!path.equals("/api/user_role.json") && !fromWidget) {
				HashSet<String> helpDeskCookies = AppCookiesManager.getHelpDeskCookies();
				String cookie = CookieManager.getInstance().getCookie(chain.request().url().toString());

				if (helpDeskCookies != null) {
					for (String helpDeskCookie : helpDeskCookies) {
						builder.addHeader("Cookie", helpDeskCookie);
					}
				}

				if (cookie != null) {
					builder.addHeader("Cookie", cookie);
				}
			}

			// Community requests other than the login path also carry the WebView cookie for the
			// community URL. This is independent of the branch above, so one request may carry
			// several Cookie headers.
			if (redirectHost.equals(Uri.parse(Constants.community_url).getHost()) && !path.equals("/login/login")) {
				String cookie = CookieManager.getInstance().getCookie(Constants.community_url);
				if (cookie != null) {
					builder.addHeader("Cookie", cookie);
				}
			}

			try {
				Response originalResponse = chain.proceed(builder.build());

				// Widget calls never write response cookies into the shared CookieManager.
				if(!fromWidget) {
					for (String header1 : originalResponse.headers("Set-Cookie")) {
						String url = chain.request().url().toString();
						CookieManager.getInstance().setCookie(url, header1);
					}
				}

				// Every response body is wrapped in ProgressResponseBody before it reaches
				// Retrofit or SpicePicasso.
				return originalResponse.newBuilder()
						.body(new ProgressResponseBody(originalResponse.body()))
						.build();
			} catch(UnknownHostException e) {
			    // Callers see an UnknownHostException only as the cause of this IOException.
			    throw new IOException(e);
            }
		}
	}
}

/*
 * Builds Retrofit service proxies for VelrivelApi on OkHttp clients derived from
 * VelrivelApplication.httpClient, and keeps static cached ApiBuilder instances for each kind of
 * endpoint. Each client gets a BASIC logging interceptor, a connectivity check that turns a
 * missing connection or a ConnectException into OfflineException, a fixed User-Agent header, a
 * 60-second read timeout and HTTP/1.1 only. The two URI-type paths also attach the shared apiCache
 * and, on SDK 16 to 21, a TLS 1.2 setup; the two custom-URL paths attach neither. The static
 * getters build an instance on first use or when their key (URL, URI type or Gson name) changes,
 * and otherwise return the stored one. The static Gson factories each return a new Gson with
 * snake_case naming and one custom deserializer, which can be passed to getInstanceCustomService.
 */
package com.velrivel.android.consumer.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.api.factory.NullOnEmptyConverterFactory;
import com.velrivel.android.consumer.api.management.NetworkConnectivityManager;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.SSLSupportFactory;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.departments.DepartmentsDeserealizer;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderDeserializer;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.OrdersDeserializer;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.orders.PaymentOrderDeserializer;
import com.velrivel.android.consumer.model.products.ProductDeserializer;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ProductsDeserializer;
import com.velrivel.android.consumer.model.products.RecentProductsDeserializer;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.recipes.RecipeDeserializer;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.recipes.RecipesDeserializer;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurationsDeserializer;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingListDeserializer;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItemDeserializer;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItemsDeserializer;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.StoreConfigurationDeserializer;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.store.slot.StoreSlotsDeserializer;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.TagDeserializer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiBuilder {

    /**
     * Retrofit-generated proxy for VelrivelApi, set by whichever constructor runs and returned
     * unchanged by getService.
     */
    private VelrivelApi apiModule;
    /**
     * Built on the first getInstance call with the type that call passes, then returned to every
     * later caller whatever type they pass.
     */
    private static ApiBuilder instance;
    private static ApiBuilder instance2;
    private static ApiBuilder instanceWordpress;
    private static ApiBuilder instanceCustomUrl;
    /**
     * Each custom-URL instance is paired with the URL string it was built from; a getter call with
     * a different string replaces the instance and its stored URL.
     */
    private static ApiBuilder instanceCustomUrlNoRedirect;
    private static String customUrlValue;
    private static String customUrlNoRedirectValue;
    /**
     * Keyed by customServiceURIType and instanceGsonName, not by the Gson object itself.
     */
    private static ApiBuilder instanceCustomService;

    /**
     * Starts empty, and getInstanceCustomService rebuilds on every call while the stored name is
     * empty.
     */
    private static String instanceGsonName = "";

    /**
     * Shared by every client built through retrofit or buildCustomRetrofitService, whichever
     * method creates it first.
     */
    private static Cache apiCache;
    private static Cache apiCache2;

    /**
     * Only compared once instanceCustomService exists, so this starting value never on its own
     * makes the first call reuse anything.
     */
    private static AppProperties.VelrivelURIType customServiceURIType = AppProperties.VelrivelURIType.API ;

    /**
     * Every Gson factory here follows one pattern: a fresh GsonBuilder on each call,
     * LOWER_CASE_WITH_UNDERSCORES so a reflected field such as listName reads the JSON key
     * list_name, and one deserializer registered for that exact class only, not its subclasses.
     * The naming policy applies where Gson maps fields by reflection, not inside the registered
     * deserializer's own code.
     */
    public static Gson gsonShoppingListDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(ShoppingList.class, new ShoppingListDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonTagDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Tag.class, new TagDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonStoreSlotsDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(StoreSlots.class, new StoreSlotsDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonOrderDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Order.class, new OrderDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonOrdersDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Orders.class, new OrdersDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonPaymentOrderDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PaymentOrder.class, new PaymentOrderDeserializer());
        return gsonBuilder.create();
    }

    /**
     * Products.class has three factories (this one, the recent-products one and the single-product
     * one), each registering a different deserializer, so the chosen factory decides how the same
     * response type is parsed. Give each its own name when caching through
     * getInstanceCustomService, since the Gson object is not compared there.
     */
    public static Gson gsonProductDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Products.class, new ProductsDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonRecipeDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Recipe.class, new RecipeDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonRecipesDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Recipes.class, new RecipesDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonDepartmentsDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Departments.class, new DepartmentsDeserealizer());
        return gsonBuilder.create();
    }

    public static Gson gsonRecentProductDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Products.class, new RecentProductsDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonSingleProductDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Products.class, new ProductDeserializer());
        return gsonBuilder.create();
    }

    /**
     * Registers RecipeDeserializer for Recipes.class, while gsonRecipeDeserializerBuilder
     * registers the same deserializer for Recipe.class.
     */
    public static Gson gsonSingleRecipeDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Recipes.class, new RecipeDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonStoreConfigurationDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Configuration.class, new StoreConfigurationDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonServiceProviderConfigurationsDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(ServiceProviderConfigurations.class, new ServiceProviderConfigurationsDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonShoppingListItemsDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(ShoppingListItems.class, new ShoppingListItemsDeserializer());
        return gsonBuilder.create();
    }

    public static Gson gsonShoppingListItemDeserializerBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(ShoppingListItem.class, new ShoppingListItemDeserializer());
        return gsonBuilder.create();
    }

    /**
     * Goes through retrofit(), so this instance gets apiCache and the TLS 1.2 step.
     */
    public ApiBuilder(Context context, AppProperties.VelrivelURIType type) {
        this.apiModule = retrofit(context, type).create(VelrivelApi.class);
    }

    /**
     * Goes through customUrl(), so the client has no cache and skips the TLS 1.2 step.
     */
    public ApiBuilder(Context context, String customUrl) {
        this.apiModule = customUrl(context, customUrl).create(VelrivelApi.class);
    }

    /**
     * Goes through customUrlNoRedirect(), whose client returns 3xx responses instead of following
     * them.
     */
    public ApiBuilder(Context context, String customUrl, boolean value) {
        this.apiModule = customUrlNoRedirect(context, customUrl).create(VelrivelApi.class);
    }

    /**
     * The caller's Gson replaces the default Gson converter; the client setup matches retrofit().
     */
    public ApiBuilder(Context context, AppProperties.VelrivelURIType type, Gson gson) {
        this.apiModule = buildCustomRetrofitService(context, type, gson);
    }

    public VelrivelApi getService() {
        return apiModule;
    }

    /**
     * Every call creates a new client builder, interceptors and Retrofit; only apiCache carries
     * over between calls.
     */
    public static Retrofit retrofit(final Context context, AppProperties.VelrivelURIType type) {
        // BASIC logs each request line and the response status and timing, without headers or
        // bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The user agent is built from the app tag plus the device's release and device name, for
        // example "Velrivel_Android/20210422 Android/11 (foo)".
        String userAgent = "Velrivel_Android/20210422 Android/"+Build.VERSION.RELEASE+" ("+ Build.DEVICE+")";
        // Calling newBuilder() on the shared application client keeps its connection pool and
        // dispatcher while adding per-service settings. The cache is 10*1024*1024 = 10,485,760
        // bytes in the app cache dir. apiCache is created only if it is still null, then shared.
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        // Application interceptors run in the order added: logging sees the call first,
        // RequestInterceptor may then throw before any network use, and UserAgentInterceptor sets
        // the header on the request that goes out. The 60-second read timeout limits each socket
        // read, not the whole call. Responses are stored in apiCache only as far as their HTTP
        // cache headers allow.
        OkHttpClient.Builder okhttpClientBuilder = VelrivelApplication.httpClient
                .newBuilder()
                .cache (apiCache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RequestInterceptor(context))
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(getProtocols());

        // Retrofit rejects a base URL whose path does not end in a slash, so every value apiUri
        // returns must end with one.
        String uriBuilder = AppProperties.apiUri(context, type);
        // Retrofit tries converter factories in the order they were added, so
        // NullOnEmptyConverterFactory gets the first chance at each body type and Gson takes the
        // rest. GsonConverterFactory.create() with no argument uses a default Gson, so snake_case
        // JSON keys do not map to camelCase fields here. The RxJava call adapter lets VelrivelApi
        // methods return RxJava types.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(
                        uriBuilder
                )
                .addConverterFactory(new WeakReference<Converter.Factory>(new NullOnEmptyConverterFactory()).get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(enableTls12OnPreLollipop(okhttpClientBuilder).build());
        return builder.build();
    }

    /**
     * Same interceptors, timeout and protocols as retrofit(), but with the caller's URL as base
     * and no cache or TLS 1.2 step.
     */
    public static Retrofit customUrl(final Context context, String customUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        String userAgent = "Velrivel_Android/20210422 Android/"+Build.VERSION.RELEASE+" ("+ Build.DEVICE+")";
        OkHttpClient.Builder okhttpClientBuilder = VelrivelApplication.httpClient
                .newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RequestInterceptor(context))
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(getProtocols());

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(customUrl)
                .addConverterFactory(new WeakReference<Converter.Factory>(new NullOnEmptyConverterFactory()).get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okhttpClientBuilder.build());
        return builder.build();
    }

    /**
     * followRedirects(false) makes OkHttp hand a 3xx response back to the caller, so its Location
     * header can be read instead of being followed.
     */
    public static Retrofit customUrlNoRedirect(final Context context, String customUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        String userAgent = "Velrivel_Android/20210422 Android/"+Build.VERSION.RELEASE+" ("+ Build.DEVICE+")";
        OkHttpClient.Builder okhttpClientBuilder = VelrivelApplication.httpClient
                .newBuilder()
                .followRedirects(false)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RequestInterceptor(context))
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(getProtocols());


        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(customUrl)
                .addConverterFactory(new WeakReference<Converter.Factory>(new NullOnEmptyConverterFactory()).get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okhttpClientBuilder.build());
        return builder.build();
    }

    /**
     * Same client as retrofit(), but the Gson converter uses the given Gson and the method returns
     * the created service directly.
     */
    public static VelrivelApi buildCustomRetrofitService(final Context context, AppProperties.VelrivelURIType type, Gson gson) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        String userAgent = "Velrivel_Android/20210422 Android/"+Build.VERSION.RELEASE+" ("+ Build.DEVICE+")";
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        OkHttpClient.Builder okhttpClientBuilder = VelrivelApplication.httpClient
                .newBuilder()
                .cache (apiCache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RequestInterceptor(context))
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(getProtocols());

        String uriBuilder = AppProperties.apiUri(context, type);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(
                         uriBuilder
                )
                .addConverterFactory(new WeakReference<Converter.Factory>(new NullOnEmptyConverterFactory()).get())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(enableTls12OnPreLollipop(okhttpClientBuilder).build());
        return builder.build().create(VelrivelApi.class);
    }

    /**
     * Builds a fresh service on each call and never touches the static instances.
     */
    public static VelrivelApi buildRetrofitService(Context context, AppProperties.VelrivelURIType type){
        return retrofit(context, type).create(VelrivelApi.class);
    }

    /**
     * Fresh service on each call with the custom-URL client, so no cache and no TLS 1.2 step.
     */
    public static VelrivelApi buildRetrofitServiceCustom(Context context, String customUrl){
        return customUrl(context, customUrl).create(VelrivelApi.class);
    }

    /**
     * Extends IOException so it travels through OkHttp and Retrofit like any network failure,
     * reaching RxJava subscribers as an error.
     */
    public static class OfflineException extends IOException {

        public OfflineException(String message) {
            super(message);
        }
    }

    public static class RequestInterceptor implements Interceptor {
        final Context context;
        public RequestInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // A new NetworkConnectivityManager is created and checked for every request, so the
            // request fails before any network use when there is no data connection.
            NetworkConnectivityManager networkManager = new NetworkConnectivityManager(this.context);
            if (!networkManager.hasDataConnectivity()) {
                throw new OfflineException ("app_no_internet_connection");
            } else {
                try {
                    // newBuilder().build() passes on an equivalent request without changes.
                    return chain.proceed(chain.request().newBuilder().build());
                } catch (ConnectException e) {
                    throw new OfflineException ("app_no_internet_connection");
                }
            }
        }
    }

    public static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent value already on the request, and OkHttp adds its
            // own default only when none is present, so this string is the one sent.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }


    /**
     * Unlike the other getters, this builds a new Wordpress instance on every call and creates
     * apiCache only if it is still null. Services built afterwards reuse that cache object.
     */
    public static ApiBuilder getInstanceWordpress(Context context) {
        instanceWordpress = new ApiBuilder(context, AppProperties.VelrivelURIType.WORDPRESS);
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instanceWordpress;
    }

    public static ApiBuilder getInstance(Context context, AppProperties.VelrivelURIType type) {
        // After the first build the type argument is ignored, so a later call asking for another
        // type still gets the first instance.
        if(instance == null) {
            instance = new ApiBuilder(context, type);
        }
        // Construction already stores apiCache, so the first instance uses this same one.
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instance;
    }

    public static ApiBuilder getInstance2(Context context) {
        // Built once for API_2 through retrofit(), so its client uses the same apiCache as the
        // other URI-type instances.
        if(instance2 == null) {
            instance2 = new ApiBuilder(context, AppProperties.VelrivelURIType.API_2);
        }
        if (apiCache2 == null) {
            apiCache2 = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instance2;
    }

    /* Set Custom Url */
    public static ApiBuilder getInstanceCustomUrl(Context context, String customUrl) {
        // A different URL string replaces the cached instance: calling with URL A, then B, then A
        // again builds three instances, and only the last is kept.
        if(instanceCustomUrl == null || !customUrl.equals(customUrlValue)) {
            instanceCustomUrl = new ApiBuilder(context, customUrl);
            customUrlValue = customUrl;
        }
        // Custom-URL clients attach no cache, so this only creates apiCache ahead of later
        // URI-type builds.
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instanceCustomUrl;
    }

    public static ApiBuilder getInstanceCustomUrlNoRedirect(Context context, String customUrl) {
        // Uses its own stored URL, so custom-URL and no-redirect instances never replace each
        // other.
        if(instanceCustomUrlNoRedirect == null || !customUrl.equals(customUrlNoRedirectValue)) {
            instanceCustomUrlNoRedirect = new ApiBuilder(context, customUrl, true);
            customUrlNoRedirectValue = customUrl;
        }
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instanceCustomUrlNoRedirect;
    }

    public static ApiBuilder getInstanceCustomService(Context context, AppProperties.VelrivelURIType type, Gson gson, String GsonName) {
        // Rebuilds when there is no instance yet, the type differs, the stored name is empty, or
        // the name differs. For example, (API, gsonA, "orders") builds, (API, gsonB, "orders")
        // returns the gsonA instance, and (API, gsonB, "recipes") builds again.
        if (instanceCustomService == null || customServiceURIType != type || (instanceGsonName.isEmpty() || !instanceGsonName.equals(GsonName))) {
            instanceCustomService = new ApiBuilder(context, type, gson);
            customServiceURIType = type;
            instanceGsonName = GsonName;
        }
        // Building the service already stores apiCache, so every build shares this one.
        if (apiCache == null) {
            apiCache = new Cache(context.getCacheDir(), 10*1024*1024);
        }
        return instanceCustomService;
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Runs only when SDK_INT is 16 through 21; on every other version the builder is returned
        // untouched.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                // Passing null to init makes the context use the platform's default key managers,
                // trust managers and random source; its socket factory is wrapped in
                // SSLSupportFactory before the client gets it.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new SSLSupportFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // A failure is only logged, and the builder is returned with whatever was set
                // before it, so the client still builds.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /* Restricts connections to HTTP/1.1 only. */
    public static List<Protocol> getProtocols() {
        // A new list on each call; OkHttp expects HTTP_1_1 in a protocols list, so keep it when
        // editing.
        List<Protocol> list = new ArrayList<Protocol>();
        list.add(Protocol.HTTP_1_1);
        return list;
    }

}

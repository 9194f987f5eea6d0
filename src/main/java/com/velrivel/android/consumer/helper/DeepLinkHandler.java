/*
 * Pulls pieces out of deep-link strings with plain text searches instead of Uri parsing. It reads
 * the type markers /d/, /r/ and /p/ and the id after them, the query string and its key=value
 * pairs, product ids and search terms from shop#!/ links, and named short links such as shop or
 * recipes. Every method is static and stateless, and a null or empty link counts as nothing found,
 * giving "", false, null or the unchanged map. returnType yields a marker that
 * deeplinkGetSelectedTypeId can take as its type, and deeplinkGetTypeParams produces the text that
 * deeplinkAddParams splits.
 */
package com.velrivel.android.consumer.helper;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DeepLinkHandler {
    /**
     * Returns the text after the last slash, but only when the link contains type somewhere; e.g.
     * type "/p/" with "…/p/123" gives "123", while a link without "/p/" gives "".
     */
    public static String getSelectedTypeId(Uri currentDeeplinkUri, String type) {
        String path = "";
        if (currentDeeplinkUri != null) {
            String currentLink = currentDeeplinkUri.toString();
            if (!currentLink.isEmpty() && currentLink.contains(type)) {
                int index = currentLink.lastIndexOf("/");
                path = currentLink.substring(index + 1);
            }
        }
        return path;
    }

    public static String deeplinkGetSelectedTypeId(Uri currentDeeplinkUri, String type) {
        String strTypeId = "";
        if (currentDeeplinkUri != null && currentDeeplinkUri.toString() != null && !currentDeeplinkUri.toString().isEmpty()){
            if (currentDeeplinkUri.toString().contains("#!")){
                // Skips past type on the assumption that it is three characters long, as the
                // markers from returnType are; with "/p/" and "…/p/123#!/x", start lands on "1".
                int start = currentDeeplinkUri.toString().indexOf(type)+3;
                // The id ends at the next "#!" after start, so "…/p/123#!/x" yields "123"; when
                // there is no later "#!", the rest of the link is returned.
                int end = currentDeeplinkUri.toString().indexOf("#!", start);
                return end < 0 ? currentDeeplinkUri.toString().substring(start) : currentDeeplinkUri.toString().substring(start, end);
            }else{
                // Without any "#!", everything after the marker is returned, including any query
                // string, e.g. "…/p/123?a=1" yields "123?a=1".
                return currentDeeplinkUri.toString().substring(currentDeeplinkUri.toString().indexOf(type)+3);
            }
        }else{
            return strTypeId;
        }
    }

    public static String deeplinkGetTypeParams(Uri currentDeeplinkUri) {
        // Returns everything after the first "?", so "…/p/5?a=1&b=2" yields "a=1&b=2", and a
        // trailing "?" yields "".
        if (currentDeeplinkUri != null && currentDeeplinkUri.toString() != null && !currentDeeplinkUri.toString().isEmpty() && currentDeeplinkUri.toString().contains("?")){
            if (currentDeeplinkUri.toString().indexOf("?")+1 <= currentDeeplinkUri.toString().length()){
                return currentDeeplinkUri.toString().substring(currentDeeplinkUri.toString().indexOf("?")+1);
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * Puts key=value pairs from type into params and returns that same map. Pairs without a value,
     * such as "a" or "a=", are skipped. A later duplicate key overwrites an earlier one, and
     * "a=b=c" keeps only "b" as the value.
     */
    public static HashMap<String, String> deeplinkAddParams(HashMap<String, String> params, String type) {
        if (type != null && type.length() > 0){
            if (type.contains("&")){
                List<String> paramList = Arrays.asList(type.split("&"));
                for (int i=0; i<paramList.size(); i++){
                    List<String> param = Arrays.asList(paramList.get(i).split("="));
                    if (param != null && param.size() > 1){
                        params.put(param.get(0), String.valueOf(param.get(1)));
                    }
                }
            }else{
                List<String> param = Arrays.asList(type.split("="));
                if (param != null && param.size() > 1){
                    params.put(param.get(0), String.valueOf(param.get(1)));
                }
            }
        }
        return params;
    }

    public static boolean hasType(Uri currentDeeplinkUri) {
        boolean hasType = false;
        if (currentDeeplinkUri != null && currentDeeplinkUri.toString() != null && !currentDeeplinkUri.toString().isEmpty()){
            // True when any of the three markers appears anywhere in the link, not only in its
            // path.
            hasType = currentDeeplinkUri.toString().contains("/d/") || currentDeeplinkUri.toString().contains("/r/") || currentDeeplinkUri.toString().contains("/p/");
        }
        return hasType;
    }

    public static String returnType(Uri currentDeeplinkUri) {
        String type = "";
        if (currentDeeplinkUri != null && currentDeeplinkUri.toString() != null && !currentDeeplinkUri.toString().isEmpty()){
            // Checks run in the order /d/, /r/, /p/, so a link containing both "/r/" and "/p/"
            // reports "/r/"; a link with none gives "".
            if (currentDeeplinkUri.toString().contains("/d/")){
                type = "/d/";
            }else if (currentDeeplinkUri.toString().contains("/r/")){
                type = "/r/";
            }else if (currentDeeplinkUri.toString().contains("/p/")){
                type = "/p/";
            }
        }
        return type;
    }

    /**
     * Reads comma-separated ids after the last "=" of a shop#!/?id= link, so "…/shop#!/?id=12,34"
     * gives ["12", "34"] as a fixed-size Arrays.asList list; any other link gives null rather than
     * an empty list.
     */
    public static List<String> uriProductIds(Uri currentDeeplinkUri){
        String uri = currentDeeplinkUri != null ? currentDeeplinkUri.toString() : "";
        if (!uri.isEmpty() && uri.contains("/shop#!/?id=")) {
            // Because lastIndexOf is used, a later "=" wins, so extra parameters after the ids
            // change what is read.
            int index = uri.lastIndexOf("=");
            String idsPath = uri.substring(index + 1);
            if (!idsPath.isEmpty()) {
                String[] ids = idsPath.split(",");
                if (ids != null && ids.length > 0) {
                    return Arrays.asList(ids);
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw text after the last "=" of a shop#!/?q= link without URL decoding;
     * "…/shop#!/?q=milk" gives "milk".
     */
    public static String uriSearchQueryValue(Uri currentDeeplinkUri) {
        String query = "";
        if (currentDeeplinkUri != null) {
            String uri = currentDeeplinkUri.toString();
            if (!uri.isEmpty() && uri.contains("/shop#!/?q=")) {
                int index = uri.lastIndexOf("=");
                query = uri.substring(index + 1);
            }
        }
        return query;
    }

    public static boolean uriHasProductId(Uri currentDeeplinkUri){
        String uri = currentDeeplinkUri != null ? currentDeeplinkUri.toString() : "";
        if (!uri.isEmpty() && uri.contains("/shop#!/?id=")) {
            int index = uri.lastIndexOf("=");
            String idsPath = uri.substring(index + 1);
            if (!idsPath.isEmpty()) {
                // A path made only of commas splits to an empty array, so "…?id=," reports false
                // even though the text after "=" is not empty.
                String[] ids = idsPath.split(",");
                return ids != null && ids.length > 0;
            }
        }
        return false;
    }

    public static boolean uriIsSearchQuery(Uri currentDeeplinkUri) {
        if (currentDeeplinkUri != null) {
            String query = currentDeeplinkUri.toString();
            if (!query.isEmpty() && query.contains("/shop#!/?q=")) {
                int index = query.lastIndexOf("=");
                query = query.substring(index + 1);
                // Blank terms such as "q=  " count as no query.
                return query != null && !query.trim().isEmpty();
            }
        }
        return false;
    }

    /**
     * String overload with the same rules as the Uri version above, for callers that hold the link
     * as text.
     */
    public static boolean uriHasProductId(String currentDeeplinkString){
        String uri = currentDeeplinkString != null ? currentDeeplinkString : "";
        if (!uri.isEmpty() && uri.contains("/shop#!/?id=")) {
            int index = uri.lastIndexOf("=");
            String idsPath = uri.substring(index + 1);
            if (!idsPath.isEmpty()) {
                String[] ids = idsPath.split(",");
                return ids != null && ids.length > 0;
            }
        }
        return false;
    }

    /**
     * String counterpart of the Uri check above; blank terms also return false here.
     */
    public static boolean uriIsSearchQuery(String currentDeeplinkString) {
        if (currentDeeplinkString != null) {
            String query = currentDeeplinkString;
            if (!query.isEmpty() && query.contains("/shop#!/?q=")) {
                int index = query.lastIndexOf("=");
                query = query.substring(index + 1);
                return query != null &&!query.trim().isEmpty();
            }
        }
        return false;
    }

    public static boolean uriIsShop(String currentDeeplinkString) {
        // Only the ending is checked, so any link whose last characters are "shop" matches, with
        // or without a slash before them.
        return currentDeeplinkString != null && !currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("shop");
    }

    /**
     * True when the link ends with one of the listed section names; "favorites", which uriTypeName
     * maps, is not among them.
     */
    public static boolean uriIsShort(String currentDeeplinkString) {
        return currentDeeplinkString != null
                && (
                (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("shop"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("recipes"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("store-locator"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("weekly-ad"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("weekly-circular"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("circular"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("coupon"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("coupons"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("digital-coupons"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("offers"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("list"))
                        || (!currentDeeplinkString.isEmpty() && currentDeeplinkString.endsWith("my-account"))
        );
    }

    public static String uriTypeName(String currentDeeplinkString) {
        String name = "";
        if (currentDeeplinkString != null) {
            // Only the last path segment is compared, so a trailing slash leaves an empty segment
            // and the result is "".
            int index = currentDeeplinkString.lastIndexOf("/");
            String type = currentDeeplinkString.substring(index + 1);
            switch (type) {
                case "shop":
                    name = "shop";
                    break;
                // Aliases collapse to one name: circular, weekly-ad and weekly-circular all give
                // "circular", and the three coupon forms give "coupons".
                case "circular":
                case "weekly-ad":
                case "weekly-circular":
                    name = "circular";
                    break;
                case "list":
                    name = "list";
                    break;
                case "coupon":
                case "coupons":
                case "digital-coupons":
                    name = "coupons";
                    break;
                case "favorites":
                    name = "favorites";
                    break;
                case "offers":
                    name = "offers";
                    break;
                case "recipes":
                    name = "recipes";
                    break;
                case "my-account":
                    name = "my-account";
                    break;
                case "store-locator":
                    // store-locator is the only segment that is renamed, to "location".
                    name = "location";
                    break;
            }
        }
        return name;
    }

    public static boolean uriIsRecipesCategory(String currentDeeplinkString) {
        // Both parts may appear anywhere in the link, in either order.
        return currentDeeplinkString != null && !currentDeeplinkString.isEmpty() && currentDeeplinkString.contains("/c/") && currentDeeplinkString.contains("recipes");
    }

    public static String deeplinkRecipesCategory(String currentDeeplinkString) {
        if (currentDeeplinkString != null && !currentDeeplinkString.isEmpty() && currentDeeplinkString.contains("/c/") && currentDeeplinkString.contains("recipes") && currentDeeplinkString.lastIndexOf("/") < currentDeeplinkString.length()){
            // The result keeps the leading slash, so "…/recipes/c/soups" gives "/soups".
            return currentDeeplinkString.substring(currentDeeplinkString.lastIndexOf("/"));
        }
        return "";
    }

}

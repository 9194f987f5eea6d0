/*
 * Holds shared constant values for the app: all but four are strings used as identifiers, and the
 * other four are ints. They are compile-time constants, so Java copies each value into the code
 * that reads it. A changed value therefore takes effect only in classes rebuilt against the new
 * one. Two code paths agree on a key only when they use the same value, and string comparison
 * matches the exact text, including case and punctuation.
 */
package com.velrivel.android.consumer.utils;

public class AppConstants
{
	/**
	 * These values are plain text, not resource ids. Most use dotted lower-case names grouped by a
	 * leading word such as showcase, product or store.
	 */
	public static final String DETAIL_TYPE = "product.detail.type";
	public static final String PREVIOUS_DEPT = "showcase.previous.department";
	public static final String PREVIOUS_DEPT_ID = "showcase.previous.department.id";
	public static final String PRODUCT_POSITION = "showcase.product.position";
	public static final String PRODUCT_DEPT_POSITION = "showcase.department.position";
	public static final String PRODUCT_DEPARTMENTS = "showcase.product.departments";
	public static final String RECIPE_POSITION = "showcase.recipe.position";
	public static final String ROOT_DEPT = "showcase.root.department.id";
	public static final String SUB_DEPARTMENT_BOOL = "isSubDepartment";
	public static final String RECIPE_DEPARTMENT_POSITION = "recipes.department.position";
	public static final String  RECIPE_INGREDIENT_PRODUCT = "recipe.ingredient.product";
	/**
	 * This is a fixed English literal, not a localized resource, so it reads the same whatever the
	 * device language.
	 */
	public static final String APP_NAME = "Android Customer App";
	public static final String DIRECTIONS = "store.directions";
	public static final String POSITION = "position";
	public static final String COUPON_POSITION = "coupon_position";
	/**
	 * The EXTRA constants carry no extra prefix in their values. EXTRASELECTEDSTORE is just
	 * selectedstore, which differs from EXTRASELECTEDSTOREID only by its id suffix.
	 */
	public static final String EXTRASELECTEDSTORE= "selectedstore";
	public static final String EXTRAAPPBARTITLE= "appbartitle";
	public static final String EXTRASUBAPPS= "subapps";
	public static final String ADDRESS = "settings_address";
	/**
	 * The EXTRAWEBVIEW group all share a webview prefix in their values, which keeps them apart
	 * from the shorter keys elsewhere.
	 */
	public static final String EXTRAWEBVIEWERROR= "webviewerrorerror";
	public static final String EXTRAWEBVIEWURL = "webviewurl";
	public static final String EXTRAWEBVIEWACCULYNKINTENT= "webviewacculynkintent";
	public static final String EXTRAWEBVIEWRETURNURL= "webviewreturnurl";
	public static final String EXTRAWEBVIEWFORMDATA= "webviewformdata";
	public static final String EXTRAWEBVIEWTOKEN= "webviewtoken";
	public static final String EXTRAWEBVIEWCANCELURL= "webviewcancelurl";
	public static final String ORDERMOREDETAILS= "order.more";
	public static final String EXTRASELECTEDSTOREID= "selectedstoreid";
	/**
	 * Singular and plural pairs such as product and products are separate values, so a value
	 * stored under one is not found under the other.
	 */
	public static final String  PRODUCT   ="product";
	public static final String  PRODUCTS   ="products";
	public static final String  COUPON   ="coupon";
	public static final String  COUPONS    ="coupons";
	public static final String  OFFER   ="offer";
	public static final String  OFFERS    ="offers";
	/**
	 * The deserializer identifiers all end in .deserializer. This keeps them distinct from plain
	 * names like product or order used for the same subjects.
	 */
	public static final String  PRODUCT_DESERIALIZER   ="product.deserializer";
	public static final String  ORDER_DESERIALIZER   ="order.deserializer";
	public static final String  TAG_DESERIALIZER   ="tag.deserializer";
	public static final String  STORES   ="stores";
	public static final String  RECIPES   ="recipes";
	/**
	 * USERPRODUCTS (userproducts) and USER_PRODUCTS (user_products) differ only by an underscore,
	 * yet they are different keys.
	 */
	public static final String  USERPRODUCTS   ="userproducts";
	public static final String  SUBSTITUTIONTYPES   ="substitutiontypes";
	public static final String  VARIETY    ="variety";
	public static final String  SEARCH_PRODUCT_POSITION   = "search_product_position";
	public static final String  SEARCH_QUERY   ="velrivel.search.query";
	public static final String  LISTVIEW   = "list.view";
	public static final String  PASTORDERDEFAULT   = "past_order.default";
	public static final String  PASTORDERVIEW   = "past_order.view";
	public static final String  REORDER   = "reorder";
	public static final String  PASTORDERCHECKOUT   = "past_order.checkout";
	public static final String  LISTITEMS   = "list_items";
	public static final String  ORDER_ID   = "order_id";
	public static final String  LIST_ID   = "list_id";
	/**
	 * In Java, final static and static final mean the same thing; the order of the modifiers has
	 * no effect.
	 */
	public final static String VARIETYNOTEDELETE= "variety_note_delete";
	public final static String VARIETYNOTEADD= "variety_note_add";
	public static final String  STORE   = "store";
	public static final String  REWARD_ITEM   = "reward_item";
	public static final String  USER_POINTS_BALANCE   = "user_points_balance";
	public static final String  USER_LEVEL   = "user_level";
	public static final String  USER_PRODUCTS   = "user_products";
	public static final String  FROMLISTS   = "from_lists_view";
	/**
	 * The product button type values are short lower-case words. add and addmore, and remove and
	 * subtract, are distinct values, compared as whole strings.
	 */
	public static final String  PRODUCTBTNTYPEADD   = "add";
	public static final String  PRODUCTBTNTYPEADDMORE   = "addmore";
	public static final String  PRODUCTBTNTYPEREMOVE   = "remove";
	public static final String  PRODUCTBTNTYPESUBTRACT   = "subtract";
	public static final String  PRODUCTBTNTYPEDESCRIPTION   = "description";
	public static final String  PRODUCTBTNTYPEFAVORITE   = "favorite";
	public static final String  PRODUCTBTNTYPEMORE   = "moreproducts";
	public static final String  PRODUCTBTNTYPEMOREUNCATEGORIZED   = "moreproductsuncategorized";
	public static final String  USER_PRODUCTS_TYPE   = "user_products.type";
	/**
	 * This is an int rather than a string. Its value, 11, differs from the other int code here,
	 * RECIPE_DETAIL_CODE at 100.
	 */
	public static final int     RESULT_EMPTY_LIST = 11;
	/**
	 * These two messages are fixed English text kept here rather than in string resources, so they
	 * are not translated.
	 */
	public static final String  MSG_REMOVED_FROM_FAV = "Removed from Favorites";
	public static final String  MSG_ADDED_TO_FAV = "Added to Favorites";
	public static final String     PAYMENT_METHOD = "payment_method";
	public static final String     PAYMENT_ORDER = "payment_order";
	/**
	 * The value is order.fulfillment_type_id, not the bare fulfillment_type_id parameter name that
	 * ShoppingListsService sends, so the two are not interchangeable.
	 */
	public static final String     FULFILLMENT_TYPE_ID = "order.fulfillment_type_id";
	public static final String  FROMACTIVITY   ="velrivel.is.from.activity";
	public static final String  PRODUCTPRICE   ="price";
	public static final String    SPC_CARD= "spc_card";
	public static final String  TYPEFOOTER   = "footer";
	public static final String  TYPECROSS   = "cross";
	public static final String     PAYMENT_ORDER_DESERIALIZER = "paymentorder.deserializer";
	/**
	 * STORE_ID and STORE_PARENT_ID are dotted store. values, separate from the bare store value of
	 * STORE.
	 */
	public static final String  STORE_ID   ="store.id";
	public static final String  STORE_PARENT_ID   ="store.parent.id";
	public static final String  PRODUCT_ID   ="product.id";
	public static final String  PRODUCT_HOOKLOGIC   ="product.hooklogic";
	public static final String  PRODUCTTYPEQTY   ="qty";
	public static final String  PRODUCTTYPEQTYLABEL   ="qtylabel";
	public static final String  PRODUCTTYPEQTYPICKER   ="qty.popups";
	public static final String  PRODUCTTYPESUBSTITUTION   ="substitution";
	public static final String  RECIPE_DESERIALIZER   ="recipe.deserializer";
	public static final String  TOAST   ="toast";
	public static final String  LISTREORDER   ="list.reorder";
	public static final String  EDITORDERTYPE   ="editordertype";
	public static final String  ORDERCHECKIN   ="order.checkin";
	/**
	 * The settings keys, like ADDRESS above, use underscore values with a settings_ prefix, unlike
	 * the dotted style of most other keys.
	 */
	public static final String  USER_CUSTOM_ATTR_VALUE   ="user_custom_attribute_value";
	public static final String  SETTINGSFIRSTNAME= "settings_first_name";
	public static final String  SETTINGSLASTNAME= "settings_last_name";
	public static final String  SETTINGSCARD= "settings_card";
	public static final String  SETTINGSCARDID= "settings_card_id";
	public static final String  SETTINGSTAG= "settings_tag";
	public static final String  CHECKOUT= "checkout";
	public static final String  WEBLABEL= "mobileurl.label";
	public static final String  LIST= "list";
	public static final String  RECIPES_DESERIALIZER   ="recipes.deserializer";
	public static final String  DEPARTMENTS   ="velrivel.product.departments";
	public static final String     DEPARTMENTS_DESERIALIZER = "departments.deserializer";
	public static final String  DEPARTMENT   ="department";
	public static final String  SPECIAL_DEPARTMENTS   ="products.special.departments";
	/**
	 * GRID and PDF share the circular. prefix with the two skip keys, even though their constant
	 * names do not show it.
	 */
	public static final String CIRCULAR_SEARCH_SKIP    = "circular.search.skip";
	public static final String CIRCULAR_SKIP    = "circular.skip";
	public static final String GRID    = "circular.grid";
	public static final String PDF    = "circular.pdf";
	public static final String SEARCH_SUGGESTION_ITEM = "search.products.suggestion.item";
	public static final String SEARCH_SUGGESTION_ITEM_ID = "search.products.suggestion.item.id";
	public static final String SEARCH_SUGGESTION_ITEM_NAME = "search.products.suggestion.item.name";
	/**
	 * These three fulfillment keys live under store., apart from FULFILLMENT_TYPE_ID, which lives
	 * under order.
	 */
	public static final String FULFILLMENT_TYPE_IDENTIFIER = "store.fulfillment.identifier";
	public static final String FULFILLMENT_TYPES = "store.fulfillment_types";
	public static final String FULFILLMENT_TYPE = "store.fulfillment_type";

	public static final String NOTIFICATION_TARGET_URL = "notification.target_url";


	/**
	 * Every FILTER_ constant from here to FILTER_RANGE is filter. followed by the lower-case form
	 * of its name. FILTERS_LIST uses filters.names instead.
	 */
	public static final String FILTER_TYPE = "filter.type";
	public static final String FILTER_SHELF_TAGS = "filter.shelf_tags";
	public static final String FILTER_TAGS = "filter.tags";
	public static final String FILTER_PRODUCT_TAGS = "filter.product_tags";
	public static final String FILTER_SOURCE = "filter.source";
	public static final String FILTER_FEATURED = "filter.featured";
	public static final String FILTER_STORE_SPECIALS ="filter.store_specials";
	public static final String FILTER_ON_SALE = "filter.on_sale";
	public static final String FILTER_JUST_FOR_ME = "filter.just_for_me";
	public static final String FILTER_HAS_DIGITAL_COUPONS = "filter.has_digital_coupons";
	public static final String FILTER_MY_FAVORITES ="filter.my_favorites";
	public static final String FILTER_PURCHASED_BY_ME = "filter.purchased_by_me";
	public static final String FILTER_INCLUDE_OUT_OF_STOCK = "filter.include_out_of_stock";
	public static final String FILTER_SHOW_MORE = "filter.show_more";
	public static final String FILTER_SORT = "filter.sort";
	public static final String FILTER_RANGE = "filter.range";
	public static final String FILTERS_LIST = "filters.names.list";
	public static final String SHOPPINGLISTS =  "fragment.shopping.lists";
	/**
	 * Store filter values mix two prefixes: STORE_FILTER_STORES and STORE_FILTER_CURR_STORE use
	 * stores.filter, while the rest use store.filter.
	 */
	public static final String   STORE_FILTER_STORES  = "stores.filter.stores";
	public static final String   STORE_FILTER_CURR_STORE  = "stores.filter.current.store";
	public static final String  STORE_FILTER = "store.filter";
	public static final String  PLACES_STORES_LIST = "places.stores.list";
	public static final String  DEPARTMENT_ID="velrivel.department.id";
	public static final String  LANDING_ACTION = "landing.action";
	public static final String  FILTER_INTENT   = "filter.intent";
	public static final String STORE_FILTER_DISTANCE= "store.filter.distance";
	public static final String  STORE_FILTER_DELIVERY= "store.filter.delivery";
	public static final String  STORE_FILTER_DROP_OFF= "store.filter.drop_off";
	public static final String  STORE_FILTER_PICK_UP= "store.filter.pick_up";
	/**
	 * Some values start with velrivel. and others with velrivel.com., so the exact spelling
	 * matters when matching.
	 */
	public static final String  GUEST_CHECKOUT_ENABLED = "velrivel.guest.checkout.enabled";
	public static final String FROM_SIGN_UP = "velrivel.com.from.signup";
	public static final String OTHER_ATTRIBUTES = "other_attributes";
	public static final String CUSTOM_ATTR = "custom_attribute";
	/**
	 * CUSTOM_ATTRS and TAG_CUSTOM_ATTR hold the same value, custom_attributes, so anything stored
	 * under one is found under the other.
	 */
	public static final String CUSTOM_ATTRS = "custom_attributes";
	public static final String TAG_CUSTOM_ATTR = "custom_attributes";
	/**
	 * The TAG_ values are bare words such as name, email and password, with no prefix, so they can
	 * equal the same words used elsewhere.
	 */
	public static final String TAG_NAME = "name";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_MAILING_LIST = "mailing_list";
	public static final String TAG_ADDRESS = "address";
	public static final String TAG_CARD_ADD = "card_add";
	public static final String TAG_CARD_EDIT = "card_edit";
	/**
	 * The redeem values share a redeem_ prefix with underscores, apart from the dotted keys around
	 * them.
	 */
	public static final String REDEEM_VIEW = "redeem_view";
	public static final String REDEEM_ADD_TO_LIST= "redeem_add_to_list";
	public static final String REDEEM_ADD_MORE= "redeem_add_more";
	public static final String REDEEM_REMOVE = "redeem_remove";
	public static final String REDEEM_SUBSTRACT = "redeem_substract";
	public static final String USER_ADDRESSES = "velrivel.com.user.addresses";
	public static final String  FROMREVIEWORDER   = "from_order_review";
	public static final String  CHECKOUT_EDIT   = "checkout_edit";
	/**
	 * The three coupon clip keys use three different prefixes: clip., clippable_offer. and coupon.
	 */
	public static final String CLIPCOUPON  = "clip.coupon.grid";
	public static final String CLIPPED  = "clippable_offer.clipped";
	public static final String COUPON_CLIP = "coupon.clip";
	public static final String STORE_UPDATED = "store.update";
	public static final String PARAMS = "velrivel.deeplink.params";
	public static final String SC_DESERIALIZER = "storeconfiguration.deserializer";
	public static final String FROM_VERIFY_EMAIL = "velrivel.from.verify.email";
	public static final String CHAT_ID = "velrivel.chat.chat_id";
	public static final String CHAT_LAST_ID = "velrivel.chat.last_id";
	public static final String UNREAD_CHAT_DETAILS = "velrivel.chat.unread_chat_details";
	public static final String IS_DEEPLINK ="velrivel.is.deeplink";
	/**
	 * SHOPPING_LIST_DESERIALIZER writes shopping_list with an underscore, while
	 * SHOPPING_LIST_ITEMS_DESERIALIZER writes shopping.list with dots, so each must be used
	 * exactly as written.
	 */
	public static final String SHOPPING_LIST_DESERIALIZER = "shopping_list.deserializer";
	public static final String SHOPPING_LIST_ITEMS_DESERIALIZER = "shopping.list.items.deserializer";
	/**
	 * SHOPPING_LIST_ID (list.shopping_list_id) and LIST_ID (list_id) are different values.
	 */
	public static final String  SHOPPING_LIST_ID   ="list.shopping_list_id";
	public static final String  UPDATE_LIST   = "store.list.update";

	public static final String CURRENT_TAB_POSITION = "current.tab.position";
	public static final String DRAWER_POSITION = "drawer_position";
	/**
	 * DRAWER_LAST_POSITION's value is just last_position, with no drawer prefix, while
	 * DRAWER_POSITION is drawer_position.
	 */
	public static final String DRAWER_LAST_POSITION = "last_position";
	public static final String  ISSELECTSTORE   = "select _store";
	public static final String  LISTDEFAULT   ="list.default";
	public static final String  LASTLIST   = "velrivel.com.lastlist";
	public static final String  LASTLISTITEMS   = "velrivel.com.lastlistitems";
	/**
	 * LIST_QTY is store.list.qty and CART_QUANTITY is cart.quantity, so the two quantity keys do
	 * not overlap.
	 */
	public static final String  LIST_QTY   = "store.list.qty";
	public static final String  SETSTORE   = "store.set";
	public static final String CART_QUANTITY    = "cart.quantity";

	/**
	 * These payment keys use underscores, in the same style as PAYMENT_METHOD and PAYMENT_ORDER
	 * above.
	 */
	public static final String SAVE_PAYMENT = "save_payment";
	public static final String PAYMENT_TYPE = "payment_type";
	public static final String PAYMENT_TOKEN = "payment_token";
	public static final String PAYMENT_TYPE_FIELDS = "payment_type_fields";
	public static final String SPC_DESERIALIZER = "spc.deserializer";
	public static final String RECIPE_INGREDIENT_HAS_PRODUCTID = "recipes.hasproductid";

	public static final String ERROR_MESSAGE = "error.message";
	public static final String DIALOG_TITLE = "dialog.title";
	public static final String LISTS= "lists";
	public static final String LOCATION_CONFIG = "service.config.location";
	public static final String REWARD_TYPE = "reward_type";
	public static final String PRODUCT_SLOT_MESSAGE = "product.slot.message";
	public static final String RECIPE_DEPARTMENT = "recipe.department";
	public static final String STORE_SLOTS_DESERIALIZER = "store_slots.deserializer";

	/**
	 * FP_NOTIFICATION_HANDLER_DELAY, at 30000, is three times FP_CHAT_HANDLER_DELAY, at 10000.
	 */
	public static final int FP_CHAT_HANDLER_DELAY = 10000;
	public static final int FP_NOTIFICATION_HANDLER_DELAY = 30000;

	public static final String ORDER= "order";
	public static final String SHOPPER_INTENT = "is.shopper.intent";
	public static final String SHOPPER_INTENT_SEARCH = "is.shopper.intent.search";

	public static final int RECIPE_DETAIL_CODE = 100;

	/**
	 * REWARD_LEVELS and REWARD_ITEMS are plural values, distinct from the singular REWARD_ITEM
	 * above.
	 */
	public static final String REWARD_LEVELS = "reward_levels";
	public static final String REWARD_ITEMS = "reward_items";
}

/*
 * Static client for a gif-sharing server's HTTP form endpoints. Each call builds a list of
 * name/value pairs (device id, version code, category flags, user credentials or a JSON packet),
 * posts it with HttpPoster.postForm to a URL built from getBaseUrl, and turns the JSON reply into
 * GifItem vectors, comments, result objects or integer stat codes. Nine of the calls check
 * NetworkUtils.isOnline first; the others post without that check. Reply parsing shares parseStat,
 * which reads the "stat" field and falls back to 1000. Results also feed shared singletons:
 * GifItemCache, LocalDatabase, StatsManager, OfflineGifList, the account session and AppSettings.
 */
package com.zalvarex.ohmygif.storage;

import android.database.Cursor;
import android.util.Log;

import com.ralledor.ohmygif.App;
import com.zalvarex.common.device.DeviceId;
import com.zalvarex.common.device.DeviceInfo;
import com.zalvarex.common.locale.LocaleUtils;
import com.zalvarex.common.net.HttpPoster;
import com.zalvarex.network.NetworkUtils;
import com.zalvarex.profiling.CpuTimer;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.GifItemCache;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.ReflectionUtils;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.SignatureChecker;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.account.LoginResult;
import com.zalvarex.ohmygif.account.PasswordChangeResult;
import com.zalvarex.ohmygif.account.PasswordRecoveryResponse;
import com.zalvarex.ohmygif.account.RegisterResponse;
import com.zalvarex.ohmygif.comments.Comment;
import com.zalvarex.ohmygif.comments.CommentsResult;
import com.zalvarex.ohmygif.comments.PostCommentResult;
import com.zalvarex.ohmygif.comments.VoteResult;
import com.zalvarex.ohmygif.data.RemoteResult;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.Stat;
import com.zalvarex.stats.StatsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OhMyGifApi {
    private static boolean busy = false;

    /**
     * Every endpoint URL is computed once, during class initialisation, from getBaseUrl. Changing
     * the "ohmygif.server" system property after this class has loaded therefore has no effect on
     * any of these constants.
     */
    protected final static String loginUrl = getBaseUrl() + "login.php";
    public static final String getGifsUrl = getBaseUrl() + "get_gifs.php";
    public static final String getGifsRegisteredUrl = getBaseUrl() + "get_gifs_registered.php";
    public static final String getGifsOfflineUrl = getBaseUrl() + "get_gifs_offline.php";
    public static final String getTopGifsUrl = getBaseUrl() + "get_top_gifs.php";
    public static final String getCommentsUrl = getBaseUrl() + "get_comments.php";
    public static final String registerUrl = getBaseUrl() + "register.php";
    public static final String changePassUrl = getBaseUrl() + "change_pass.php";
    public static final String sendCommentUrl = getBaseUrl() + "send_comment.php";
    public static final String registerSeenUrl = getBaseUrl() + "register_seen.php";
    public static final String rateGifUrl = getBaseUrl() + "rate_gif.php";
    public static final String rateCommentUrl = getBaseUrl() + "rate_comment.php";
    public static final String updateStatsUrl = getBaseUrl() + "update_stats.php";
    public static final String forgotPasswordUrl = getBaseUrl() + "forgot_password.php";
    public static final String reportCommentUrl = getBaseUrl() + "report_comment.php";
    public static final String resendActivationEmailUrl = getBaseUrl() + "resend_activation_email.php";
    public static final String registerFavoritesUrl = getBaseUrl() + "register_favorites.php";
    public static final String reportGifUrl = getBaseUrl() + "report_gif.php";
    public static final String rankingUrl = getBaseUrl() + "ranking.php";
    public static final String reportNotLicensedUrl = getBaseUrl() + "report_not_licensed.php";

    private static long lastUpdate = 0L;

    public static String getFirstImageTimestamp() {
        // The leading empty string makes both values join as text rather than add as numbers. For
        // example, 12 and 345 give "12345", not "357". This value goes out as
        // first_image_timestamp in fetchGifs, fetchTopGifs and login.
        return "" + ReflectionUtils.getFirstArrayInt(App.getAppContext()) + AppHelper.getVersionCode();
    }

    protected static String getCategoryJson() {
        // Each of the six category flags is written as 1 or 0 from the matching AppSettings
        // switch. With only violent and kids enabled, the object holds normal 0, violent 1, sexy
        // 0, kids 1, animals 0 and sports 0. A JSONException is swallowed, so the caller gets
        // whatever was filled in before the error.
        JSONObject jsonObj = new JSONObject();
        try {
            if (AppSettings.getInstance().isAllCategoriesEnabled()) {
                jsonObj.put("normal", 1);
            } else {
                jsonObj.put("normal", 0);
            }
            if (AppSettings.getInstance().isViolentEnabled()) {
                jsonObj.put("violent", 1);
            } else {
                jsonObj.put("violent", 0);
            }
            if (AppSettings.getInstance().isSexyEnabled()) {
                jsonObj.put("sexy", 1);
            } else {
                jsonObj.put("sexy", 0);
            }
            if (AppSettings.getInstance().isKidsEnabled()) {
                jsonObj.put("kids", 1);
            } else {
                jsonObj.put("kids", 0);
            }
            if (AppSettings.getInstance().isAnimalsEnabled()) {
                jsonObj.put("animals", 1);
            } else {
                jsonObj.put("animals", 0);
            }
            if (AppSettings.getInstance().isSportsEnabled()) {
                jsonObj.put("sports", 1);
            } else {
                jsonObj.put("sports", 0);
            }
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    protected static String getBaseUrl() {
        // Endpoint names are appended straight onto this value, so any override must end with a
        // slash, just as the default does.
        return System.getProperty("ohmygif.server", "https://www.gifserver.example/app/");
    }

    /**
     * Returns an empty vector when offline or when the signature check fails, otherwise at most
     * quantity gifs. Logged-in users hit the registered or offline endpoint and send their
     * credentials; anonymous calls always use get_gifs.php, whatever offline says.
     */
    public static Vector<GifItem> fetchGifs(Long downloadedFrom, int quantity, boolean offline, boolean favorite, boolean onlyNews, boolean saveDb) {
        Vector<GifItem> gifs = new Vector<>();
        // The caller's count is kept here because quantity is raised below. The final subList
        // trims the result back to this number.
        int originalQty = quantity;
        // When the device is offline or the signature check fails, gifs stays empty and the method
        // returns an empty vector without posting anything.
        if (NetworkUtils.isOnline(App.getAppContext())) {
            if (new SignatureChecker().isValid()) {
                // Also request enough gifs to cover the ones kept offline
                quantity += OfflineGifList.getInstance().size();
                // downloadedFrom is a Long and is unboxed in this comparison, so a null argument
                // throws NullPointerException. Zero or a negative value sends the fixed fallback
                // 1988150400 instead.
                String dateTimestamp = downloadedFrom > 0 ? String.valueOf(downloadedFrom) : String.valueOf(1988150400L);
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("quantity", String.valueOf(quantity)));
                params.add(new BasicNameValuePair("date_timestamp", dateTimestamp));
                params.add(new BasicNameValuePair("category", getCategoryJson()));
                params.add(new BasicNameValuePair("vc", String.valueOf(AppHelper.getVersionCode())));
                params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                params.add(new BasicNameValuePair("country", DeviceInfo.getCountry(App.getAppContext())));
                params.add(new BasicNameValuePair("first_image_timestamp", getFirstImageTimestamp()));
                String url = null;
                if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
                    if(onlyNews){
                        // When onlyNews is set, the session's syncGifs receives this latch and
                        // this thread waits until the count reaches zero. If the latch is never
                        // counted down, the call never returns. An interruption only prints the
                        // stack trace, and the fetch then goes on.
                        final CountDownLatch latch = new CountDownLatch(1);
                        AccountServiceProvider.getInstance(App.getAppContext()).getSession().syncGifs(latch);
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    params.add(new BasicNameValuePair("user_id", String.valueOf(AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId())));
                    params.add(new BasicNameValuePair("user_pass", AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserPassword()));
                    params.add(new BasicNameValuePair("only_new", onlyNews ? "1" : "0"));
                    // Only logged-in users reach this branch. It is the only place the offline
                    // flag picks between the offline endpoint and the registered endpoint.
                    if (offline) {
                        url = getGifsOfflineUrl;
                    } else {
                        url = getGifsRegisteredUrl;
                    }
                } else {
                    url = getGifsUrl;
                }
                // The enlarged quantity only sets the vector's initial capacity in parseGifs. If
                // offline and favorite are both true, parseGifs returns an empty vector without
                // reading the reply. OfflineGifList is updated with the full parsed list before
                // the trim below.
                gifs = parseGifs(HttpPoster.postForm(url, params), quantity, offline, favorite, saveDb);
                OfflineGifList.getInstance().updateItems(gifs);
            }
        }
        // Math.min covers replies shorter than requested. The subList view is copied into a new
        // Vector, so callers never hold a view backed by the untrimmed list.
        return new Vector<>(gifs.subList(0, Math.min(gifs.size(), originalQty)));
    }

    public static Vector<GifItem> fetchTopGifs(Long user_id, String period, int start, int end) {
        Vector<GifItem> gifs;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            if (new SignatureChecker().isValid()) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("period", period));
                params.add(new BasicNameValuePair("category", getCategoryJson()));
                params.add(new BasicNameValuePair("start", String.valueOf(start)));
                params.add(new BasicNameValuePair("end", String.valueOf(end)));
                params.add(new BasicNameValuePair("vc", String.valueOf(AppHelper.getVersionCode())));
                params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                params.add(new BasicNameValuePair("country", DeviceInfo.getCountry(App.getAppContext())));
                params.add(new BasicNameValuePair("first_image_timestamp", getFirstImageTimestamp()));
                // The user id is sent only when it differs from SessionData.DEFAULT_ID, so
                // anonymous requests omit it.
                if (user_id != SessionData.DEFAULT_ID) {
                    params.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
                }
                // Math.abs(end - start) only sizes the vector; start 0 and end 20 give a capacity
                // of 20. All three flags are false, so items are cached as neither favorite nor
                // offline and are not written to LocalDatabase.
                gifs = parseGifs(HttpPoster.postForm(getTopGifsUrl, params), Math.abs(end - start), false, false, false);
            } else {
                gifs = new Vector<>();
            }
        } else {
            gifs = new Vector<>();
        }
        return gifs;
    }

    public static CommentsResult getComments(long userId, long gifId, int start, int end) {
        // fetchComments yields null when offline or when the reply cannot be parsed. It yields an
        // empty list when the reply is null. Whichever of these comes back is passed unchanged to
        // CommentsResult.
        return new CommentsResult(fetchComments(userId, gifId, start, end));
    }

    @Deprecated
    private static ArrayList<Comment> fetchComments(long user_id, long gifId, int start, int end) {
        // Starts as null, so an offline call returns null rather than an empty list.
        ArrayList<Comment> comments = null;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("gif_id", String.valueOf(gifId)));
            params.add(new BasicNameValuePair("start", String.valueOf(start)));
            params.add(new BasicNameValuePair("end", String.valueOf(end)));
            params.add(new BasicNameValuePair("dev_lang", Locale.getDefault().getISO3Language()));
            params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
            JSONArray jsonArray = new JSONArray();
            // The device's ISO 639-2 code, such as "spa", is always the first desired language. It
            // is lowercased with Locale.US so the result does not depend on the default locale's
            // case rules.
            jsonArray.put(Locale.getDefault().getISO3Language().toLowerCase(Locale.US));
            // English is added as a second language only for non-English devices that allow
            // English comments. That gives ["spa","eng"]. An English device always sends just
            // ["eng"], so the entry is never duplicated.
            if (!Locale.getDefault().getISO3Language().equals("eng")) {
                if(AppSettings.getInstance().isEnglishCommentsAllowed()) {
                    jsonArray.put("eng".toLowerCase(Locale.US));
                }
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("desired_lang", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The server receives the array wrapped in an object, as {"desired_lang":[...]},
            // inside a single form field.
            params.add(new BasicNameValuePair("desired_lang", jsonObj.toString()));
            if (user_id != SessionData.DEFAULT_ID) {
                params.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            }
            comments = parseComments(HttpPoster.postForm(getCommentsUrl, params));
        }
        return comments;
    }

    public static RegisterResponse register(String username, String password, String email, int language) {
        // No isOnline check is made here. The raw reply string, whatever HttpPoster returns, goes
        // straight to RegisterResponse.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("email", email));
        // The language is sent as its decimal string, for example 2 becomes "2".
        params.add(new BasicNameValuePair("lang", String.valueOf(language)));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        return new RegisterResponse(HttpPoster.postForm(registerUrl, params));
    }

    public static PasswordChangeResult changePassword(String username, String currentPassword, String newPassword) {
        // Like register, this posts without an online check and leaves all reply handling to
        // PasswordChangeResult.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", currentPassword));
        params.add(new BasicNameValuePair("newpassword", newPassword));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        return new PasswordChangeResult(HttpPoster.postForm(changePassUrl, params));
    }

    public static PostCommentResult sendComment(Long userId, String password, Long gifId, String comment, String lang) {
        // All comment fields travel as one JSON string in the "commentPacket" form field. Only
        // devid is sent as a separate field.
        JSONObject commentPacket = new JSONObject();
        PostCommentResult result;
        try {
            commentPacket.put("user_id", userId);
            commentPacket.put("user_pass", password);
            commentPacket.put("gif_id", gifId);
            commentPacket.put("dev_lang", Locale.getDefault().getISO3Language());
            commentPacket.put("comment_lang", lang);
            commentPacket.put("comment", comment);
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("commentPacket", commentPacket.toString()));
            params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
            result = new PostCommentResult(HttpPoster.postForm(sendCommentUrl, params));
        } catch (JSONException e) {
            e.printStackTrace();
            result = new PostCommentResult();
        }
        return result;
    }

    public static int markSeen(Long userId, String password, ArrayList<Long> gifIds) {
        // Return codes: the reply's stat via handleSeenResponse, 1000 when the packet cannot be
        // built (or the reply is unusable, through parseStat), and 1001 when offline.
        int ret;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            JSONObject seenPacket = new JSONObject();
            try {
                seenPacket.put("user_id", userId);
                seenPacket.put("user_pass", password);
                JSONArray gifIdArray = new JSONArray();
                // Each id is added in list order, and an empty list posts an empty "gif_id" array.
                // A null list would throw NullPointerException here.
                for (Long gifId : gifIds) {
                    gifIdArray.put(gifId);
                }
                seenPacket.put("gif_id", gifIdArray);
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("seenPacket", seenPacket.toString()));
                params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                ret = handleSeenResponse(HttpPoster.postForm(registerSeenUrl, params));
            } catch (JSONException e) {
                e.printStackTrace();
                ret = 1000;
            }
        } else {
            ret = 1001;
        }
        return ret;
    }

    public static int rateGif(Long userId, String password, long gifId, int rating) {
        // Uses the same return codes as markSeen: the reply's stat, 1000 on a JSON or reply
        // failure, and 1001 when offline.
        int ret;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            JSONObject ratingPacket = new JSONObject();
            try {
                ratingPacket.put("user_id", userId);
                ratingPacket.put("user_pass", password);
                ratingPacket.put("gif_id", gifId);
                ratingPacket.put("vote", rating);
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ratingPacket", ratingPacket.toString()));
                params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                ret = handleRateResponse(HttpPoster.postForm(rateGifUrl, params));
            } catch (JSONException e) {
                e.printStackTrace();
                ret = 1000;
            }
        } else {
            ret = 1001;
        }
        return ret;
    }

    public static VoteResult rateComment(Long userId, String password, long commentId, int vote) {
        // The result starts in its default state and is only filled by parse. A JSONException
        // therefore returns it unparsed, and no request is made. No online check is done.
        VoteResult result = new VoteResult();
        JSONObject ratingPacket = new JSONObject();
        try {
            ratingPacket.put("user_id", userId);
            ratingPacket.put("user_pass", password);
            ratingPacket.put("comment_id", commentId);
            ratingPacket.put("vote", vote);
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("rate_comment_packet", ratingPacket.toString()));
            params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
            result.parse(HttpPoster.postForm(rateCommentUrl, params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int uploadStats(Long userId, String password, boolean forceFatStats) {
        // Starts at 0, so an offline call returns 0 rather than the 1001 used by markSeen and
        // rateGif.
        int ret = 0;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            JSONObject statsPacket = new JSONObject();
            try {
                statsPacket.put("user_id", userId);
                statsPacket.put("user_pass", password);
                ArrayList<Stat> stats = StatsManager.getInstance().getStats();
                if (stats != null && stats.size() != 0) {
                    // LocalDatabase.endSync runs whenever the stats list is non-empty, even if no
                    // stat ends up being sent.
                    LocalDatabase.getInstance().endSync();
                    boolean ok = false;
                    for (Stat s : stats) {
                        // Only stats that are changed and not local-only are sent, each under the
                        // key "s" plus its id, so stat 12 becomes "s12". Each included stat is
                        // marked uploaded as it is added, before the post is made.
                        if(s.isChanged() && !s.isLocalOnly()) {
                            statsPacket.put("s" + s.getId(), s.getValue());
                            s.markUploaded();
                            ok = true;
                        }
                    }
                    // When nothing qualifies, 1004 is returned without posting. With
                    // forceFatStats, a packet holding only the credentials is still posted, so
                    // handleStatsResponse can copy the server's values back.
                    if(!ok && !forceFatStats){
                        ret = 1004;
                    } else {
                        ArrayList<BasicNameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("statsPacket", statsPacket.toString()));
                        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                        ret = handleStatsResponse(HttpPoster.postForm(updateStatsUrl, params));
                    }
                } else {
                    // A null or empty stats list also returns 1004. In that case endSync is not
                    // called.
                    ret = 1004;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = 1000;
            }
        }
        return ret;
    }

    public static PasswordRecoveryResponse forgotPassword(String email, int language) {
        // Posts without an online check; PasswordRecoveryResponse interprets the raw reply.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("lang", String.valueOf(language)));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        return new PasswordRecoveryResponse(HttpPoster.postForm(forgotPasswordUrl, params));
    }

    public static RemoteResult reportComment(Long userId, String password, long commentId, String reason, String otherReason) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id",String.valueOf(userId)));
        params.add(new BasicNameValuePair("user_pass",password));
        params.add(new BasicNameValuePair("comment_id",String.valueOf(commentId)));
        params.add(new BasicNameValuePair("reason",reason));
        // The otherReason argument is sent under the form name "description".
        params.add(new BasicNameValuePair("description",otherReason));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        return new RemoteResult(HttpPoster.postForm(reportCommentUrl, params));
    }

    /**
     * Returns null when offline, when nothing is pending and force is false, on a JSON error,
     * or when the reply's stat is nonzero; otherwise the gif list from the reply.
     */
    public static Vector<GifItem> syncFavorites(Long userId, String password, boolean force) {
        Vector<GifItem> gifs = null;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            JSONObject favoritesPacket = new JSONObject();
            try {
                favoritesPacket.put("user_id", userId);
                favoritesPacket.put("user_pass", password);
                JSONArray toInsert = new JSONArray();
                JSONArray toDelete = new JSONArray();
                Cursor favs = LocalDatabase.getInstance().getPendingFavoriteChanges();
                // Pending rows are split by favaction: any positive value means insert and zero or
                // below means delete. Rows (5,1), (7,0) and (9,2) give to_insert [5,9] and
                // to_delete [7].
                if(favs.getCount() > 0) {
                    while (favs.moveToNext()) {
                        int action = favs.getInt(favs.getColumnIndex("favaction"));
                        action = action > 0 ? 1 : 0;
                        if (action == 1) {
                            toInsert.put(favs.getLong(favs.getColumnIndex("_id")));
                        } else {
                            toDelete.put(favs.getLong(favs.getColumnIndex("_id")));
                        }
                    }
                    // The cursor is closed on both branches before any return or post.
                    favs.close();
                } else {
                    favs.close();
                    // With force, a packet with empty arrays is still posted so the reply's
                    // list is fetched.
                    if(!force) return gifs;
                }
                favoritesPacket.put("to_insert", toInsert);
                favoritesPacket.put("to_delete", toDelete);

                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("favoritesPacket", favoritesPacket.toString()));
                params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
                String str = HttpPoster.postForm(registerFavoritesUrl, params);
                // A nonzero stat makes this null. A stat of 0 gives the reply's gifs, marked
                // favorite and saved to LocalDatabase.
                gifs = parseTopGifs(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gifs;
    }

    public static RemoteResult reportGif(Long userId, String password, long gifId, String reason, String description) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id",String.valueOf(userId)));
        params.add(new BasicNameValuePair("user_pass",password));
        params.add(new BasicNameValuePair("gif_id",String.valueOf(gifId)));
        params.add(new BasicNameValuePair("reason",reason));
        params.add(new BasicNameValuePair("description",description));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        return new RemoteResult(HttpPoster.postForm(reportGifUrl, params));
    }

    public static String fetchRanking(Long userId) {
        String str;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            // For anonymous users the request goes out with no parameters at all.
            if (userId != SessionData.DEFAULT_ID) {
                params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
            }
            // The reply is returned as a raw string with no parsing; the result is null when
            // offline.
            str = HttpPoster.postForm(rankingUrl, params);
        } else {
            str = null;
        }
        return str;
    }

    public static int reportUnlicensed(int retries) {
        int ret;
        if (NetworkUtils.isOnline(App.getAppContext())) {
            // The device id and retry count are written to the debug log before posting.
            Log.d("ApiServer", "SinUnlicensed:devid="+DeviceId.getDeviceUuid(App.getAppContext())+"\nretries "+retries);
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
            params.add(new BasicNameValuePair("retries", String.valueOf(retries)));
            params.add(new BasicNameValuePair("check", "SHARED_SECRET_PLACEHOLDER"));
            params.add(new BasicNameValuePair("app", "OhMyGif"));
            // Returns the reply's stat through parseStat, or 1001 when offline.
            ret = handleUnlicensedResponse(HttpPoster.postForm(reportNotLicensedUrl, params));
        } else {
            ret = 1001;
        }
        return ret;
    }

    protected static int parseStat(String response)
    {
        // 1000 is returned for a null reply, non-JSON text, or a reply without an integer "stat".
        // For example, {"stat":0} gives 0, while {"ok":1} gives 1000 because getInt throws.
        int stat = 1000;
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                stat = jsonObj.getInt("stat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stat;
    }

    protected static int handleUnlicensedResponse(String response) {
        // This wrapper and the two below add nothing to parseStat, so all three map replies to
        // codes in the same way.
        return parseStat(response);
    }

    protected static int handleRateResponse(String response) {
        return parseStat(response);
    }

    protected static int handleSeenResponse(String response) {
        return parseStat(response);
    }

    /**
     * A nonzero stat gives null, not an empty vector. Entries are marked favorite and saved; 40
     * only sizes the vector.
     */
    protected static Vector<GifItem> parseTopGifs(String response) {
        // The reply is parsed twice: once here to read stat, and again inside parseGifs.
        return parseStat(response) == 0 ? parseGifs(response, 40, false, true, true) : null;
    }

    /**
     * On stat 0, copies every "s<id>" value from the reply into StatsManager and then calls
     * saveStats. The return value is the reply's stat, or 1000 for an unusable reply.
     */
    protected static int handleStatsResponse(String response) {
        // A null reply skips copying and falls through to parseStat, which returns 1000.
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                int stat = jsonObj.getInt("stat");
                if (stat == 0) {
                    JSONArray jsonNames = jsonObj.names();
                    // Every top-level key is scanned. "stat" also starts with "s", but "tat" fails
                    // parseInt and is skipped. A key like "s12" updates stat 12.
                    for (int i = 0; i < jsonNames.length(); ++i) {
                        String name = jsonNames.getString(i);
                        // Stat entries are keyed as "s" followed by the numeric stat id
                        if (name.startsWith("s")) {
                            boolean isNumeric = true;
                            try {
                                Integer.parseInt(name.substring(1));
                            } catch (NumberFormatException nfe) {
                                isNumeric = false;
                            }
                            if (isNumeric) {
                                int value = 0;
                                try {
                                    // A value that is not a number is written as 0 rather than
                                    // aborting the loop.
                                    value = jsonObj.getInt(name);
                                } catch (Exception e) {
                                    value = 0;
                                }
                                StatsManager.getInstance().updateStat(Integer.valueOf(name.substring(1)), value, false, false, true);
                            }
                        }
                    }
                    // saveStats runs once after every key has been applied, and only when stat is
                    // 0.
                    StatsManager.getInstance().saveStats();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reply is parsed again here just to return its stat. A reply that parsed but had a
        // nonzero stat returns that stat and changes nothing.
        return parseStat(response);
    }

    protected static ArrayList<Comment> parseComments(String response) {
        // A null response returns this empty list, while parse failures return null. Callers must
        // handle both.
        ArrayList<Comment> comments = new ArrayList<>();
        if (response != null) {
            try {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);
                } catch (Exception e) {
                    // Any failure on the first parse triggers one retry with newlines stripped. If
                    // that retry also fails, the JSONException sets the result to null.
                    String fixed = response.replace("\n", "");
                    jsonObj = new JSONObject(fixed);
                }
                int stat = jsonObj.getInt("stat");
                // The "comments" array is read before stat is checked. A nonzero-stat reply that
                // lacks this array throws and returns null.
                JSONArray jsonComments = jsonObj.getJSONArray("comments");
                if (stat == 0) {
                    for (int index = 0; index < jsonComments.length(); ++index) {
                        JSONObject jsonGetCommentResult = jsonComments.getJSONObject(index);
                        long commentId = jsonGetCommentResult.getLong("comment_id");
                        long gifId = jsonGetCommentResult.getLong("gif_id");
                        String username = jsonGetCommentResult.getString("username");
                        String text = jsonGetCommentResult.getString("comment");
                        // "voted" is optional and defaults to false. "votes" and "pvotes" are read
                        // as ints and widened to long.
                        boolean voted = jsonGetCommentResult.optInt("voted", 0) != 0;
                        long votes = jsonGetCommentResult.getInt("votes");
                        long positives = jsonGetCommentResult.getInt("pvotes");
                        long timestamp = jsonGetCommentResult.getLong("timestamp");
                        comments.add(new Comment(commentId, gifId, username, text, voted, votes, positives, timestamp));
                    }
                } else {
                    // The list is always empty at this point, so any nonzero stat returns null.
                    comments = comments.size() > 0 ? comments : null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                comments = null;
            }
        }
        return comments;
    }

    public static Vector<GifItem> parseGifs(String response, int expectedQuantity, boolean offline, boolean favorite, boolean saveDb) {
        // expectedQuantity is only the initial capacity, not a limit. A negative value would make
        // the Vector constructor throw IllegalArgumentException.
        Vector<GifItem> gifs = new Vector<>(expectedQuantity);
        // The offline and favorite combination returns an empty vector without parsing, caching or
        // saving anything.
        if (offline && favorite) return gifs;
        try {
            if (response != null) {
                JSONObject jsonObj = new JSONObject(response);
                int stat = jsonObj.getInt("stat");
                // Like parseComments, the "gifs" array is required before stat is checked. If it
                // is missing, the catch returns an empty vector.
                JSONArray jsonGifs = jsonObj.getJSONArray("gifs");
                if (stat == 0) {
                    for (int index = 0; index < jsonGifs.length(); ++index) {
                        JSONObject jsonGetTopGifsResult = jsonGifs.getJSONObject(index);
                        long id = jsonGetTopGifsResult.getLong("gif_id");
                        String url = jsonGetTopGifsResult.getString("url");
                        boolean visited = jsonGetTopGifsResult.optInt("visited", 0) != 0;
                        boolean voted = jsonGetTopGifsResult.optInt("voted", 0) != 0;
                        long votes = jsonGetTopGifsResult.getInt("votes");
                        long positives = jsonGetTopGifsResult.getInt("pvotes");
                        long timestamp = jsonGetTopGifsResult.getLong("timestamp");
                        int categ = jsonGetTopGifsResult.optInt("categ", 0);
                        // Items come from GifItemCache.addOrUpdate, so the returned objects are
                        // the cache's shared instances, refreshed with this reply's fields.
                        // "visited", "voted" and "categ" default to 0 when absent.
                        GifItem item = GifItemCache.getInstance().addOrUpdate(id, url, visited, voted, favorite, offline, votes, positives, timestamp, categ);
                        gifs.add(item);
                    }
                    if (saveDb) {
                        // saveImages runs before beginSync. Both run only with saveDb and only for
                        // a stat of 0.
                        LocalDatabase.getInstance().saveImages(gifs, offline, favorite);
                        LocalDatabase.getInstance().beginSync();
                    }
                    // Every successful reply resets the session's premium flag to false.
                    AccountServiceProvider.getInstance(App.getAppContext()).getSession().setPremium(false);
                } else if (stat == 30) {
                    // For stat 30, the main menu is opened and the vector returned is empty.
                    AppHelper.openMainMenu();
                } else if (stat == 46) {
                    // The account is banned: store the ban end and reason
                    AccountServiceProvider.getInstance(App.getAppContext()).getSession().setPremium(true);
                    // When "banned_until" is absent, the fallback is the current time in
                    // milliseconds plus 259200. When "banned_reason" is absent, the default string
                    // resource is stored. Any other nonzero stat leaves the session untouched and
                    // returns an empty vector.
                    AccountServiceProvider.getInstance(App.getAppContext()).getSession().setLastUpdated(jsonObj.optLong("banned_until",  (new Date().getTime()) + 259200));
                    AccountServiceProvider.getInstance(App.getAppContext()).getSession().setToken(jsonObj.optString("banned_reason",  App.getAppContext().getString(R.string.banned_default_reason)));
                }
                // This runs for every non-null reply that parsed, whatever its stat.
                CpuTimer.logFrames(gifs, "VIDEOS DOWNLOADED");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            gifs = new Vector<>();
        }
        return gifs;
    }

    /**
     * Besides returning the parsed LoginResult, stores any server message from the reply in
     * AppSettings.
     */
    public static LoginResult login(String username, String password) {
        // result.parse receives the reply even when it is null. The block below then reads only
        // the message fields.
        LoginResult result = new LoginResult();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("vc", String.valueOf(AppHelper.getVersionCode())));
        params.add(new BasicNameValuePair("devid", DeviceId.getDeviceUuid(App.getAppContext())));
        params.add(new BasicNameValuePair("country", DeviceInfo.getCountry(App.getAppContext())));
        // "is_pro" is "1" exactly when AppHelper.isTrialExpired() is true.
        params.add(new BasicNameValuePair("is_pro", AppHelper.isTrialExpired() ? "1" : "0"));
        params.add(new BasicNameValuePair("first_image_timestamp", getFirstImageTimestamp()));
        final String response = HttpPoster.postForm(loginUrl, params);
        result.parse(response);
        if(response != null) {
            try {
                final JSONObject jsonObj = new JSONObject(response);
                // A reply without an integer "stat" throws here, so AppSettings keeps its previous
                // message and URL.
                int stat = jsonObj.getInt("stat");
                long userId = jsonObj.optLong("user_id", 0);
                String messageEs = jsonObj.optString("message_es", null);
                String messageEn = jsonObj.optString("message_en", null);
                // message_url is read only if at least one message key is present, and a URL
                // shorter than 2 characters counts as absent.
                String messageUrl = messageEs != null || messageEn != null ? jsonObj.optString("message_url", null) : null;
                if(messageUrl != null && messageUrl.length() < 2){
                    messageUrl = null;
                }
                // message_es is used only when the language flag is 2 and the text has more than
                // one character. Otherwise message_en is stored, and it becomes null when shorter
                // than 2 characters. A reply with no usable message therefore clears the stored
                // message. For example, flag 2 with an empty message_es and message_en "Hi" stores
                // "Hi".
                if(messageEs != null && messageEs.length() > 1 && LocaleUtils.getLanguageFlag() == 2){
                    AppSettings.getInstance().setServerMessage(messageEs);
                } else {
                    if (messageEn != null && messageEn.length() < 2) messageEn = null;
                    AppSettings.getInstance().setServerMessage(messageEn);
                }
                // The URL is stored independently of which message was chosen. It can be null even
                // when a message is set.
                AppSettings.getInstance().setServerMessageUrl(messageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

/*
 * Declares the HTTP API as a Retrofit interface: each method maps to one POST path and returns an
 * RxJava stream, and nothing is sent until that stream is subscribed. Methods marked
 * @FormUrlEncoded encode their @Field arguments into the request body. The rest post an empty
 * body, or pass values only as headers. Most calls yield an ApiResponse wrapping a typed body such
 * as a bean, a list or a PageDataBean page. The two DRM calls instead yield the raw streamed
 * Response. Paths with a leading slash resolve from the host root, and paths without one resolve
 * against the base URL's path.
 */
package com.norsavik.android.core.model.http;

import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.EnterpriseConfig;
import com.norsavik.android.core.model.bean.AudioBookInfoBean;
import com.norsavik.android.core.model.bean.AudioContentBean;
import com.norsavik.android.core.model.bean.BannerBean;
import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.BookContentBean;
import com.norsavik.android.core.model.bean.BookInfoBean;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.core.model.bean.FootprintBookBean;
import com.norsavik.android.core.model.bean.LoginResultBean;
import com.norsavik.android.core.model.bean.MedalListBean;
import com.norsavik.android.core.model.bean.MyNoteBean;
import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserDataInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.RecommendServiceBean;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.core.model.bean.ShelfBean;
import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.bean.UserCreditRankBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.model.bean.UserReaderDetailBean;
import com.norsavik.android.core.model.bean.UserReaderInfoBean;
import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.core.model.bean.ZQCloudFileBean;
import com.norsavik.android.core.model.bean.ZQEnterpriseNewsBean;
import com.norsavik.android.core.model.bean.ZQServiceBean;
import com.norsavik.android.core.model.bean.ZQVideoBean;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * Several pairs of methods share one path and differ only in the fields they send, so the fields
 * present are what tell the calls apart.
 */
public interface ZQSWApis {

    // 教材相关接口
    @FormUrlEncoded
    @POST("api/textBook/getTextBookInfo")
    Observable<ApiResponse<BookInfoBean>> getBookInfo(@Field("bookId") long bookId);

    /**
     * Returns every chapter of the book in one call, with no paging fields.
     */
    @FormUrlEncoded
    @POST("api/textBook/getBookChapterListAll")
    Observable<ApiResponse<List<BookChapterBean>>> getBookChapterList(@Field("bookId") long bookId);

    /**
     * Both ids are sent. The chapter id is posted together with the book it belongs to.
     */
    @FormUrlEncoded
    @POST("api/textBook/textBookChapterContent")
    Observable<ApiResponse<BookContentBean>> getBookChapterContent(@Field("bookId") long bookId, @Field("chapterId") long chapterId);

    @FormUrlEncoded
    @POST("api/drm/downloadCeb")
    @Streaming
    Maybe<Response<ResponseBody>> downloadBookCeb(@Field("bookId") Long bookId);

    /**
     * Same streamed shape and bookId field as downloadBookCeb. Maybe emits at most one response.
     */
    @FormUrlEncoded
    @POST("api/drm/ticket")
    @Streaming
    Maybe<Response<ResponseBody>> getDrmTicket(@Field("bookId") Long bookId);
    // -----------------


    // 新书相关接口
    @POST("api/banner/getSevenBannerList")
    Observable<ApiResponse<List<BannerBean>>> getBookstoreBanners();

    /**
     * Posts no fields and returns one page of column content.
     */
    @POST("api/getClassicColumnContentList")
    Observable<ApiResponse<PageDataBean<ColumnContentBean>>> getFocusBookList();
    // -----------------

    // 书城
    @FormUrlEncoded
    @POST("api/getColumnContentList")
    Observable<ApiResponse<PageDataBean<ColumnContentBean>>> getColumnContentList(@Field("columnId") Long id, @Field("currentPage") Integer curpage, @Field("count") Integer size);

    /**
     * Returns the columns as a plain list, without paging.
     */
    @POST("api/getColumnInfoList")
    Observable<ApiResponse<List<ColumnBean>>> getColumnList();
    // -----------------


    // 用户相关接口
    @POST("api/reflushToken")
    Observable<ApiResponse<LoginResultBean>> refreshToken();

    /**
     * Sends the username and password as form fields. The result is a LoginResultBean, the same
     * type that refreshToken, thirdLogin and guestLogin return.
     */
    @FormUrlEncoded
    @POST("api/login")
    Observable<ApiResponse<LoginResultBean>> login(@Field("username") String username, @Field("password") String password);

    /**
     * Sends a single token field in place of username and password. The result type matches login.
     */
    @FormUrlEncoded
    @POST("api/thirdLogin")
    Observable<ApiResponse<LoginResultBean>> thirdLogin(@Field("token") String token);

    /**
     * Shares its path with getUserListDepartment. This variant sends a key string, paged by
     * currentPage and count.
     */
    @FormUrlEncoded
    @POST("api/user/getUserList")
    Observable<ApiResponse<NimUserDataInfo>> getSearchUserList(@Field("key") String key, @Field("currentPage") int currentPage, @Field("count") int count);

    /**
     * Same path as getSearchUserList, but it sends departmentalId in place of key.
     */
    @FormUrlEncoded
    @POST("api/user/getUserList")
    Observable<ApiResponse<NimUserDataInfo>> getUserListDepartment(@Field("departmentalId") long departmentalId, @Field("currentPage") int currentPage, @Field("count") int count);

    /**
     * Posts no fields and returns a list of NimOrgInfo.
     */
    @POST("api/user/getDepartmentalList")
    Observable<ApiResponse<List<NimOrgInfo>>> getDepartmentalList();

    /**
     * Takes no arguments and returns a single NimUserInfo.
     */
    @POST("api/user/getUserInfo")
    Observable<ApiResponse<NimUserInfo>> getNimUserInfo();

    /**
     * Posts no credentials, yet returns the same LoginResultBean shape as login.
     */
    @POST("api/guestLogin")
    Observable<ApiResponse<LoginResultBean>> guestLogin();

    /**
     * Sends only the username. The body is typed Object, so no specific data shape is parsed.
     */
    @FormUrlEncoded
    @POST("api/getVerify")
    Observable<ApiResponse<Object>> getVerify(@Field("username") String username);

    /**
     * Sends the same username field as getVerify, plus pwd and verify.
     */
    @FormUrlEncoded
    @POST("api/forgetPassWord")
    Observable<ApiResponse<Object>> forgetPassWord(@Field("username") String username, @Field("pwd") String pwd, @Field("verify") String verify);
    // -----------------

    // 我的相关接口

    // 最近访问书列表
    @FormUrlEncoded
    @POST("api/systemBookMark/getAllSystemBookMark")
    Observable<ApiResponse<FootprintBookBean>> getAllSystemBookMark(@Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Pages with curPage and pageSize, unlike the currentPage and count used by the column and
     * user-list calls.
     */
    @FormUrlEncoded
    @POST("api/systemBookMark/getSystemBookMarkList")
    Observable<ApiResponse<PageDataBean<BookMarkBean>>> getSystemBookMarkList(@Field("bookId") long bookId, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Sends the same five fields as insertUserBookMark and insertUserBookNote, and returns a Long
     * body.
     */
    @FormUrlEncoded
    @POST("api/systemBookMark/insertSystemBookMark")
    Observable<ApiResponse<Long>> insertSystemBookMark(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("name") String name, @Field("content") String content, @Field("value") String value);
    // -----------------


    // 用户自己书签相关接口
    @FormUrlEncoded
    @POST("api/userBookMark/deleteUserBookMark")
    Observable<ApiResponse<String>> deleteUserBookMark(@Field("ids") String ids);

    /**
     * Deletes by a numeric bookId, rather than by the ids string that deleteUserBookMark sends.
     */
    @FormUrlEncoded
    @POST("api/userBookMark/deleteUserBookMarkByBookId")
    Observable<ApiResponse<String>> deleteUserBookMarkByBookId(@Field("bookId") long bookId);

    /**
     * Returns a page of ShelfBean entries, paged by curPage and pageSize.
     */
    @FormUrlEncoded
    @POST("api/userBookMark/getAllUserBookMark")
    Observable<ApiResponse<PageDataBean<ShelfBean>>> getShelfBookMarks(@Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Sends the same three fields as getSystemBookMarkList, but to the userBookMark path.
     */
    @FormUrlEncoded
    @POST("api/userBookMark/getUserBookMarkList")
    Observable<ApiResponse<PageDataBean<BookMarkBean>>> getUserBookMarkList(@Field("bookId") long bookId, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Its field set matches insertSystemBookMark; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/userBookMark/insertUserBookMark")
    Observable<ApiResponse<Long>> insertUserBookMark(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("name") String name, @Field("content") String content, @Field("value") String value);
    // -----------------


    // 用户自己笔记相关接口
    @FormUrlEncoded
    @POST("api/audioAndVideo/getAudioAndVideoInfo")
    Observable<ApiResponse<ZQVideoBean>> getAudioAndVideoInfo(@Field("id") long id);

    /**
     * Because of the leading slash, Retrofit resolves this path from the host root and ignores any
     * path in the base URL.
     */
    @FormUrlEncoded
    @POST("/api/cloudFileInterface/getCloudFileById")
    Observable<ApiResponse<ZQCloudFileBean>> getCloudFileById(@Field("id") long id);

    /**
     * Posts no fields and returns a plain String body.
     */
    @POST("/api/headline")
    Observable<ApiResponse<String>> headline();

    /**
     * Takes no arguments and returns a list of UserCreditRankBean.
     */
    @POST("/api/rank/userCreditReadTimeRank")
    Observable<ApiResponse<List<UserCreditRankBean>>> userCreditReadTimeRank();

    /**
     * Same return shape as userCreditReadTimeRank; only the path differs.
     */
    @POST("/api/rank/userCreditRank")
    Observable<ApiResponse<List<UserCreditRankBean>>> userCreditRank();

    /**
     * Here ids is a long, so each call sends one number, while deleteUserBookMark sends a String.
     */
    @FormUrlEncoded
    @POST("api/userBookNote/deleteUserBookNote")
    Observable<ApiResponse<String>> deleteUserBookNote(@Field("ids") long ids);

    /**
     * Has no bookId field, unlike getUserBookNoteList.
     */
    @FormUrlEncoded
    @POST("api/userBookNote/getUserAllBookNotes")
    Observable<ApiResponse<PageDataBean<MyNoteBean>>> getUserAllNotes(@Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Notes come back as BookMarkBean pages, the same type the mark lists use.
     */
    @FormUrlEncoded
    @POST("api/userBookNote/getUserBookNoteList")
    Observable<ApiResponse<PageDataBean<BookMarkBean>>> getUserBookNoteList(@Field("bookId") long bookId, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Sends the same five fields as the two mark inserts.
     */
    @FormUrlEncoded
    @POST("api/userBookNote/insertUserBookNote")
    Observable<ApiResponse<Long>> insertUserBookNote(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("name") String name, @Field("content") String content, @Field("value") String value);

    /**
     * Targets a note by id. Only name, content and value are resent; bookId and chapterId are not.
     */
    @FormUrlEncoded
    @POST("api/userBookNote/updateUserBookNote")
    Observable<ApiResponse<Long>> updateUserBookNote(@Field("id") long id, @Field("name") String name, @Field("content") String content, @Field("value") String value);
    // -----------------

    // 音频书相关接口
    @FormUrlEncoded
    @POST("api/getAudioBookInfo")
    Observable<ApiResponse<AudioBookInfoBean>> getAudioBookInfo(@Field("bookId") long bookId);

    /**
     * Pages with currentPage and count, like getColumnContentList.
     */
    @FormUrlEncoded
    @POST("api/getAudioList")
    Observable<ApiResponse<PageDataBean<AudioContentBean>>> getAudioBookPlayList(@Field("bookId") long bookId, @Field("currentPage") int currentPage, @Field("count") int count);
    // ------------------

    // 应用相关接口
    @FormUrlEncoded
    @POST("/api/user/userAction")
    Observable<ApiResponse<String>> userAction(@Header("actionName") String actionName, @Header("actionParams") String actionParams, @Field("actionName") String action_name, @Field("actionParams") String action_params);

    /**
     * Sends one int, honorLevel, and returns a MedalListBean.
     */
    @FormUrlEncoded
    @POST("api/user/userHonorList")
    Observable<ApiResponse<MedalListBean>> medalList(@Field("honorLevel") int honorLevel);

    /**
     * This two-argument overload sends no status and returns a ContentTaskBean. The overload below
     * posts to the same path.
     */
    @FormUrlEncoded
    @POST("/api/user/studentTask/getStudentTasklist")
    Observable<ApiResponse<ContentTaskBean>> getStudentTasklist(@Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * A call with three arguments picks this overload, which sends status as a long field and
     * returns a page of StudyTaskBean.
     */
    @FormUrlEncoded
    @POST("/api/user/studentTask/getStudentTasklist")
    Observable<ApiResponse<PageDataBean<StudyTaskBean>>> getStudentTasklist(@Field("status") long status, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Sends time as an int field. The body is typed Object, so no data is parsed.
     */
    @FormUrlEncoded
    @POST("/api/user/studentTask/updateStudentTask")
    Observable<ApiResponse<Object>> updateStudentTask(@Field("id") long id, @Field("time") int time);

    /**
     * Posts no fields and returns a list of UpdateInfo.
     */
    @POST("api/client/clientUpdateInfo")
    Observable<ApiResponse<List<UpdateInfo>>> getClientUpdateInfo();

    /**
     * Same path as getHomeMessages, plus a long time field.
     */
    @FormUrlEncoded
    @POST("api/messageInterface/getMessageList")
    Observable<ApiResponse<PageDataBean<UserMessageBean>>> getMessageList(@Field("currentPage") int currentPage, @Field("count") int count, @Field("time") long time);

    /**
     * Omits time, so only the two paging fields are sent.
     */
    @FormUrlEncoded
    @POST("api/messageInterface/getMessageList")
    Observable<ApiResponse<PageDataBean<UserMessageBean>>> getHomeMessages(@Field("currentPage") int currentPage, @Field("count") int count);

    /**
     * Posts no fields and returns a String body.
     */
    @POST("api/partyMembershipDues/getEnterprisePartyMembershipDues")
    Observable<ApiResponse<String>> getCCBUrl();

    /**
     * Keyword overload of selectBooks. The other overload posts to the same path with classifyId
     * and bookType in place of keyWord.
     */
    @FormUrlEncoded
    @POST("api/bookClassify/selectBooks")
    Observable<ApiResponse<ZQClassifyInfoBean>> selectBooks(@Field("curPage") int curPage, @Field("pageSize") int pageSize, @Field("keyWord") String keyWord);

    /**
     * A call with four numeric arguments picks this overload. classifyId is a long and the rest
     * are ints.
     */
    @FormUrlEncoded
    @POST("api/bookClassify/selectBooks")
    Observable<ApiResponse<ZQClassifyInfoBean>> selectBooks(@Field("classifyId") long classifyId, @Field("bookType") int bookType, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Sends the same classifyId and bookType fields as the classify overload of selectBooks, and
     * returns a list of ZQClassifyBean.
     */
    @FormUrlEncoded
    @POST("api/bookClassify/selectBookClassifyList")
    Observable<ApiResponse<ArrayList<ZQClassifyBean>>> selectBookClassifyList(@Field("classifyId") long classifyId, @Field("bookType") int bookType);

    /**
     * contentId and contentType are sent as longs, the same pair that getCommentlist takes.
     */
    @FormUrlEncoded
    @POST("api/user/comment/addComment")
    Observable<ApiResponse<String>> addComment(@Field("contentId") long contentId, @Field("contentType") long contentType, @Field("commentContent") String commentContent);

    /**
     * isShowSelf is sent as the text true or false, because Retrofit writes field values in their
     * string form.
     */
    @FormUrlEncoded
    @POST("api/user/comment/getCommentlist")
    Observable<ApiResponse<PageDataBean<CommentBean>>> getCommentlist(@Field("contentId") long contentId, @Field("contentType") long contentType, @Field("isShowSelf") boolean isShowSelf, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Same path as getCommentlist, but with no contentId field.
     */
    @FormUrlEncoded
    @POST("api/user/comment/getCommentlist")
    Observable<ApiResponse<PageDataBean<CommentBean>>> getMyCommentList(@Field("contentType") long contentType, @Field("isShowSelf") boolean isShowSelf, @Field("curPage") int curPage, @Field("pageSize") int pageSize);

    /**
     * Posts no fields and returns an EnterpriseConfig.
     */
    @POST("api/EnterpriseConfigure/getEnterpriseConfigure")
    Observable<ApiResponse<EnterpriseConfig>> getEnterpriseConfigure();

    /**
     * Passes the token as an explicit header. Retrofit leaves the header out when the token is
     * null.
     */
    @POST("api/enterprise/getEnterpriseList")
    Observable<ApiResponse<ArrayList<EnterpriseBean>>> getEnterpriseList(@Header("token") String token);

    /**
     * Returns categories, each a ZQServiceBean holding its own app list.
     */
    @POST("api/applicationTypeInterface/getApplicationTypeList")
    Observable<ApiResponse<ArrayList<ZQServiceBean>>> getApplicationTypeList();
    // -----------------

    @POST("api/homeAppInterface/getRecommendAppList")
    Observable<ApiResponse<List<RecommendServiceBean>>> getRecommendService();

    /**
     * Differs from getSuggestService only in the path. Both return a single RecommendServiceBean,
     * not a list.
     */
    @POST("/api/homeAppInterface/getImportantAppList2")
    Observable<ApiResponse<RecommendServiceBean>> getSuggestService2();

    /**
     * Returns one RecommendServiceBean, where getRecommendService returns a list.
     */
    @POST("/api/homeAppInterface/getImportantAppList")
    Observable<ApiResponse<RecommendServiceBean>> getSuggestService();

    /**
     * Posts no fields and returns a String body.
     */
    @POST("/api/wdk")
    Observable<ApiResponse<String>> wdk();

    /**
     * Returns a UserReaderDetailBean, whose Long fields and lists may be null.
     */
    @POST("api/user/userReadResourceDetail")
    Observable<ApiResponse<UserReaderDetailBean>> getUserReadDetail();

    /**
     * Posts no fields and returns a UserReaderInfoBean.
     */
    @POST("api/user/userReadInfo")
    Observable<ApiResponse<UserReaderInfoBean>> userReadInfo();

    /**
     * Fetches one ZQEnterpriseNewsBean by its long id.
     */
    @FormUrlEncoded
    @POST("/api/enterpriseNewsInterface/getEnterpriseNewsById")
    Observable<ApiResponse<ZQEnterpriseNewsBean>> getEnterpriseNewsById(@Field("id") long id);

    /**
     * appId is an int here, the same type as ZQServiceColumnBean.appId. Paging uses curPage and
     * pageSize.
     */
    @FormUrlEncoded
    @POST("/api/applicationInterface/getApplicationResourceList")
    Observable<ApiResponse<PageDataBean<ServiceInfoBean>>> getApplicationResourceList(@Field("appId") int appId, @Field("curPage") int curPage, @Field("pageSize") int pageSize);
    // -----------------
}

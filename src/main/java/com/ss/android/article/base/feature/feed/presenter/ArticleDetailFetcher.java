/*
 * Fetches article and answer detail data from the server. fetchArticleInfo posts the answer-info
 * request and parses an ArticleInfo, recording deletions in the cache. fetchArticleDetail walks a
 * static host list: the answer list when wenda is set, otherwise the article list, and the API
 * host when the chosen list is null or empty. For each host it builds the content URL, GETs it,
 * checks err_no and fills an ArticleDetailModel that is stored in ArticleCache. Each failure is
 * logged through FeedLoadTask before the next host is tried. The host lists are set through the
 * static setters and shared by all calls.
 */
package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.http.legacy.HttpHeader;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.http.legacy.HttpResponse;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情拉取
 */
public final class ArticleDetailFetcher {

    // 问答容灾域名, 可能为空
    private static List<String> wendaHosts = null;

    // 资讯容灾域名(可以为空)
    private static List<String> hosts = null;

    /**
     * The list is stored as given; null or empty makes fetchArticleDetail fall back to
     * defaultHosts.
     */
    public static void setWendaHosts(List<String> wendaHosts) {
        ArticleDetailFetcher.wendaHosts = wendaHosts;
    }

    public static void setHosts(List<String> hosts) {
        ArticleDetailFetcher.hosts = hosts;
    }

    // 兜底域名(如果上面2个列表都为空的话, 就采用这个): the API host setting, without its scheme (added again below)
    private static List<String> defaultHosts() {
        // singletonList holds one host, so a fetch on the fallback makes at most one request.
        return Collections.singletonList(UrlUtils.buildApiUrl("").replaceFirst("^https?://", ""));
    }

    /**
     * 获取文章info
     */
    public static ArticleInfo fetchArticleInfo(ArticleCache cache, Article article, String scope,
            String enterFrom, String apiParam, String gdExtJson) throws Throwable {
        // A null article returns null without any request.
        if (article == null) {
            return null;
        }
        ArrayList<HttpParam> pList = new ArrayList<HttpParam>();

        pList.add(new HttpParam("ansid", String.valueOf(article.groupId)));
        // Null arguments are sent as empty strings, so every parameter is always present in the
        // post.
        pList.add(new HttpParam("scope", scope == null ? "" : scope));
        pList.add(new HttpParam("enter_from", enterFrom == null ? "" : enterFrom));
        pList.add(new HttpParam("api_param", apiParam == null ? "" : apiParam));
        pList.add(new HttpParam("gd_ext_json", gdExtJson == null ? "" : gdExtJson));
        
        String baseUrl = ApiUrls.WendaAnswerInfoUrl;
        // wd_version=1 is added only for URLs containing /wenda/v1/; an empty URL is passed on
        // unchanged.
        if (!AppHelpers.isEmpty(baseUrl) && baseUrl.contains("/wenda/v1/")) {
            UrlBuilder builder = new UrlBuilder(baseUrl);
            builder.addParam("wd_version", "1");
            baseUrl = builder.build();
        }
        String data = NetworkUtils.executePost(20480, baseUrl, pList);

        // An empty body returns null; a body that is not JSON throws from the JSONObject
        // constructor to the caller.
        if (AppHelpers.isEmpty(data)) {
            return null;
        }

        JSONObject json = new JSONObject(data);
        boolean success = isApiSuccess(json);
        if (!success) {
            new StringBuilder("get article info error: ").append(json);
            return null;
        }

        ArticleInfo articleInfo = new ArticleInfo(article.groupId, article.itemId, (byte) 0);
        // A deleted article still returns its info after the deletion is recorded.
        articleInfo.parseInfo(json, false);

        // 文章删除
        if (articleInfo.deleted && cache != null) {
            cache.recordArticleOp(article);
        }
        
        return articleInfo;
    }

    
    /**
     * 拉取native和webContent的文章数据
     */
    public static ArticleDetailModel fetchArticleDetail(ArticleCache cache, FeedItem item,
            long likeId, String apiParam, boolean wenda) throws Throwable {
        if (item == null) {
            return null;
        }
        
        List<String> hostList = wenda ? wendaHosts : ArticleDetailFetcher.hosts;

        if (hostList == null || hostList.isEmpty()) {
            hostList = defaultHosts();
        }

        // count is incremented before the check, so only the first two hosts are ever requested.
        // With hosts a, b, c: a gets count 1, b gets count 2, and c reaches 3 and returns null
        // without a request.
        int count = 0;
        for (String host : hostList) {
            if (++count >= 3) {
                return null;
            }
            // Hosts carry no scheme, so UrlUtils.apiScheme() is prepended to each one.
            StringBuilder sbUrl = new StringBuilder(UrlUtils.apiScheme()).append(host);
            if(wenda) {
            	// The literal answer_id in the path is replaced by likeId, so likeId 123 gives
            	// /wenda/v1/answer/detail/123/.
            	String strV1 = "/wenda/v1/answer/detail/answer_id/";
            	strV1=strV1.replace("answer_id", String.valueOf(likeId));
            	sbUrl.append(strV1);
            } else {
            	// For groupId 1, itemId 2 and aggrType 0, the path is
            	// /article/content/lite/14/1/1/2/0/.
            	sbUrl.append("/article/content/lite/14/1/");
            	sbUrl.append(item.groupId).append("/");
            	sbUrl.append(item.itemId).append("/");
            	sbUrl.append(item.aggrType).append("/");
            }

            UrlBuilder ub = new UrlBuilder(sbUrl.toString());
            ub.addParam("group_id", item.groupId);
            ub.addParam("api_param", AppHelpers.isEmpty(apiParam) ? "" : apiParam);

            String reqUrl = ub.build();

            // Filled by the GET, and read later for the ETag header and content length.
            final HttpResponse response = new HttpResponse();
            String data = null;
            try {
                long start = System.currentTimeMillis();
                data = NetworkUtils.executeGetWithHeaders(-1, reqUrl, true, null, response, null);
                // A response slower than 3000 ms is logged as "loading" but still used.
                if (System.currentTimeMillis() - start > 3000) {
                	FeedLoadTask.logDetailEvent("loading", item.groupId, null);
                }
                
            } catch (Exception ex) {
                // 进行打点
                if (ex instanceof HttpResponseException) {
                    int status = ((HttpResponseException) ex).getStatusCode();

                    JSONObject jo = new JSONObject();
                    jo.put("error_type", 0);
                    jo.put("status", status);
                    FeedLoadTask.logDetailEvent("error", item.groupId, jo);
                }
                continue;
            }
            if (AppHelpers.isEmpty(data)) {
                JSONObject jo = new JSONObject();
                jo.put("error_type", 1);
                jo.put("error_msg", "missing response");
                FeedLoadTask.logDetailEvent("error", item.groupId, jo);
                continue;
            }
            JSONObject jsonObj = null;
            JSONObject dataObj = null;
            try {
                // The inner catch reports unparseable JSON and skips the host. The outer catch
                // covers a missing or non-object "data" field and logs it as "missing field data".
                try {
                    jsonObj = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    
                    String domain = null;
                    FeedLoadTask.reportApiError(null, reqUrl, data);
                    FeedLoadTask.reportBadResponse(reqUrl, data);
                    continue;
                }
                
                if (!isApiSuccess(jsonObj)) {
                    JSONObject jo = new JSONObject();
                    jo.put("error_type", 1);
                    jo.put("error_msg", "api message error");
                    FeedLoadTask.logDetailEvent("error", item.groupId, jo);
                    continue;
                }
                dataObj = jsonObj.getJSONObject("data");
            } catch (Exception e) {
                JSONObject jo = new JSONObject();
                jo.put("error_type", 1);
                jo.put("error_msg", "missing field data");
                FeedLoadTask.logDetailEvent("error", item.groupId, jo);
                continue;
            }
            if (dataObj == null) {
                continue;
            }
            // A positive "delete" value sets detail.isTop, and for answers also ari.pinned.
            int delete = dataObj.optInt("delete");
            boolean deleteFlag = delete > 0;
            String content = dataObj.optString("content");

            final long updateTime = System.currentTimeMillis();
            final ArticleDetailModel detail = new ArticleDetailModel();

            // detail.itemId receives the groupId, and the bit test on it below therefore tests
            // groupId.
            detail.itemId = item.groupId;
            detail.sourceUrl = content;
            detail.commentCount = updateTime;

            detail.isTop = deleteFlag;

            // 图集json
            String galleryJson = "";
            // 缩略图json
            String thumbJson = "";

            // 取 image_detail
            JSONArray imgDetailArray = dataObj.optJSONArray("image_detail");
            // galleryImages is assigned only when parsing succeeds, and on failure the stored
            // gallery JSON is empty.
            if (imgDetailArray != null) {
                try {
                    detail.galleryImages = ImageInfo.parseImageList(imgDetailArray, false);
                    galleryJson = imgDetailArray.toString();
                } catch (Exception e) {
                    galleryJson = "";
                }
            }

            // 取 thumb_image
            JSONArray thumbImageArray = dataObj.optJSONArray("thumb_image");
            if (thumbImageArray != null) {
                try {
                    // The parsed thumbnails are discarded; parsing only decides whether the raw
                    // JSON string is kept.
                    ImageInfo.parseImageList(thumbImageArray, false);
                    thumbJson = thumbImageArray.toString();
                } catch (Exception e) {
                    thumbJson = "";
                }
            }

            detail.fillFromJson(dataObj);

            int articleType = dataObj.optInt("article_type");
            // Requires bit 0x20000 set in the group id and article_type 1.
            boolean hasWebGallery = (detail.itemId & 0x20000L) > 0 && articleType == 1;

            // 非置顶且正文为空的直接废掉
            if (!detail.isTop 
            		&& (AppHelpers.isEmpty(content) && !hasWebGallery)
                    && (detail.pictureList == null || detail.pictureList.isEmpty())) {
                // 正文为空。 非法数据
                continue;
            }

            // 1. 直接去构建Article对象, 做持久化
            Article ari = new Article(item.groupId, item.itemId, item.aggrType);

            // 如果有问答Json, 则需要将问答Json里的字段合并到Article对象中
            if(wenda) {
            	JsonArticleParser.parseArticle(dataObj, ari);
            	ari.pinned = deleteFlag;

                // A pinned answer gets commentCount 0 and is not inserted; otherwise it is
                // inserted as one CellRef with an empty category key and its behotTime.
                if (ari.pinned) { // 问答置顶, 则不放在列表中
            		ari.commentCount = 0;
		        } else {
		            ArrayList<CellRef> list1 = new ArrayList<CellRef>();
		            list1.add(new CellRef("", ari.behotTime, ari));
		            cache.insertList(list1);
		        }
		        
            	String answer_ab = dataObj.optString("answer_abstract");
            	// answer_abstract replaces the parsed abstract only when it is non-empty.
            	ari.abstractText = AppHelpers.isEmpty(answer_ab) ? ari.abstractText : answer_ab;
            	detail.article = ari;
            }

            // 2. 缓存文章详情
            // 如果是置顶文章, 则不缓存详情
            if (detail.isTop) {
            	cache.recordArticleOp(ari);
            	FeedLoadTask.logDetailEvent("delete", item.groupId, null);
            } else {
                String etag = null;
                HttpHeader header = response.getHeader("ETag");
                if (header != null)
                    etag = header.getValue();

				long contentLen = NetworkUtils.getContentLength(response);
                cache.insertDetail(ari, detail, etag, galleryJson, thumbJson, contentLen < 0 ? 0 : contentLen);
            }

            // These checks only log; the detail is returned either way.
            if (articleType == 1 && (detail.article == null || AppHelpers.isEmpty(detail.article.articleUrl))) {
                // webContent的articleUrl为空
                JSONObject jo = new JSONObject();
                jo.put("error_type", 1);
                jo.put("error_msg", "webContent with no content");
                FeedLoadTask.logDetailEvent("error", item.groupId, jo);
            } else if (articleType == 0
                    && AppHelpers.isEmpty(detail.sourceUrl)
                    && (detail.galleryImages == null || detail.galleryImages.isEmpty())) {
                // nativeArticle的sourceUrl为空, nativeGallery的galleryImages为空
                JSONObject jo = new JSONObject();
                jo.put("error_type", 1);
                if (AppHelpers.isEmpty(detail.sourceUrl)) {
                    jo.put("error_msg", "nativeArticle with no content");
                } else {
                    jo.put("error_msg", "nativeGallery with no gallery");
                }
                FeedLoadTask.logDetailEvent("error", item.groupId, jo);
            }

            return detail;
        }
        // Reached only when the list is exhausted before a third host, for example a one- or
        // two-host list where every attempt failed.
        return null;
    }

    /**
     * 接口是否返回成功
     */
    private static boolean isApiSuccess(JSONObject json) {
        // 通过err_no来判断
        if (json.optInt("err_no", -1) == 0) {
            return true;
        }

        return false;
    }
    
}

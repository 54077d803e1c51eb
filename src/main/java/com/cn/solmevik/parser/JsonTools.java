/*
 * Turns JSON response text into the app's bean classes with a Jackson 1.x ObjectMapper. The typed
 * wrappers share one pattern: build an anonymous TypeReference for the target bean, pass it with
 * the text to toObject, and on any exception print the stack trace and return null. toObject makes
 * a fresh mapper on each call with field visibility opened, so calls share no state; toObjectList
 * uses a mapper with default visibility. Callers must treat a null result as a failed parse.
 */
package com.cn.solmevik.parser;

import android.util.Log;

import com.cn.solmevik.bean.BackPwdBean;
import com.cn.solmevik.bean.BuyAlbumBean;
import com.cn.solmevik.bean.BuyResult;
import com.cn.solmevik.bean.HomeResult;
import com.cn.solmevik.bean.IndexBean;
import com.cn.solmevik.bean.MsgList;
import com.cn.solmevik.bean.PayBean;
import com.cn.solmevik.bean.QuestionList;
import com.cn.solmevik.bean.RegResultBean;
import com.cn.solmevik.bean.ResultBannerBean;
import com.cn.solmevik.bean.ResultIndexBean;
import com.cn.solmevik.bean.ResultPlayBean;
import com.cn.solmevik.bean.ResultShouCangBean;
import com.cn.solmevik.bean.ResultSmsBean;
import com.cn.solmevik.bean.ResultSortBean;
import com.cn.solmevik.bean.ResultUpdateBean;
import com.cn.solmevik.bean.ResultVideoListBean;
import com.cn.solmevik.bean.ResutlCollectBean;
import com.cn.solmevik.bean.SearchResultBean;
import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.bean.TagResult;
import com.cn.solmevik.bean.UserDetail;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonTools {
	/**
	 * Generic entry point used by every wrapper below. T is not tied to tr, so the type the caller
	 * assigns the result to must match the type inside tr, or the unchecked cast fails with a
	 * ClassCastException at the call site. Parse and mapping errors are not caught here; they
	 * propagate as the declared exceptions.
	 */
	public static <T> T toObject(String jsonString, TypeReference<?> tr)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		// Lets Jackson bind fields of any visibility, so private bean fields are filled even
		// without setters. Unless a bean is annotated to ignore them, JSON properties with no
		// matching field or setter still make the parse throw.
		mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		return mapper.readValue(jsonString, tr);

	}

	/**
	 * Does the same work as toObject but keeps Jackson's default detection rules, so private
	 * fields that have no setter are not bound through this method.
	 */
	public static <T> T toObjectList(String jsonString, TypeReference<?> tr)
	        throws JsonParseException, JsonMappingException, IOException {
	    ObjectMapper mapper = new ObjectMapper();
	    return mapper.readValue(jsonString, tr);
	}
	
	/**
	 * The trailing {} creates an anonymous subclass, which keeps RegResultBean as a runtime type
	 * argument that Jackson can read despite erasure. A null result means the text was malformed
	 * or did not match the bean.
	 */
	public static RegResultBean regResult(String jsonString) {
		RegResultBean reg = null;
		try {
			TypeReference<RegResultBean> tf = new TypeReference<RegResultBean>() {
			};
			reg = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			// The exception is only printed, not rethrown, so the caller gets null and never sees
			// the cause.
			e.printStackTrace();
		}
		return reg;
	}

	public static BackPwdBean backPwdResult(String jsonString) {
		BackPwdBean backPwdBean = null;
		try {
			TypeReference<BackPwdBean> tf = new TypeReference<BackPwdBean>() {
			};
			backPwdBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backPwdBean;
	}
	
	public static ResutlCollectBean collectResult(String jsonString){
		ResutlCollectBean collectBean =null;
		try {
			TypeReference<ResutlCollectBean>tf = new TypeReference<ResutlCollectBean>(){
			};
			collectBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectBean;
	}
	
	public static ResultSmsBean smsResult(String jsonString){
		ResultSmsBean result = null;
		try {
			TypeReference<ResultSmsBean> tf = new TypeReference<ResultSmsBean>() {
			};
			result = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps the response into ResultSortBean and returns null on failure, like the other wrappers.
	 */
	public static ResultSortBean categroyResult(String jsonString){
		ResultSortBean sortResult = null;
		try {
			TypeReference<ResultSortBean> tf = new TypeReference<ResultSortBean>(){
			};
			sortResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortResult ;
	}
	
	public static ResultVideoListBean videoListResult(String jsonString){
		ResultVideoListBean videoListResult = null;
		try {
			TypeReference<ResultVideoListBean>tf = new TypeReference<ResultVideoListBean>(){
			};
			videoListResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoListResult ;
	}
	
	public static SearchResultBean searchVideoResult(String jsonString){
		SearchResultBean searchVideoResult = null;
		try {
			TypeReference<SearchResultBean> tf = new TypeReference<SearchResultBean>() {
			};
			searchVideoResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchVideoResult;
	}
	
	public static ResultUpdateBean updateResult(String jsonString){
		ResultUpdateBean updateBean = null;
		try {
			TypeReference<ResultUpdateBean>tf = new TypeReference<ResultUpdateBean>(){
			};
			updateBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateBean ;
	}
	
	public static ResultPlayBean videoZhuanJiResult(String jsonString){
		ResultPlayBean playResult = null;
		try {
			TypeReference<ResultPlayBean>tf = new TypeReference<ResultPlayBean>(){
			};
			playResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playResult ;
	}

	/**
	 * Parses into ResultIndexBean, while indexNewResult below parses into IndexBean, so the caller
	 * must pick the wrapper that matches the response layout.
	 */
	public static ResultIndexBean indexResult(String jsonString) {
		ResultIndexBean indexResult = null;
		try {
			TypeReference<ResultIndexBean> tf = new TypeReference<ResultIndexBean>() {
			};
			indexResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexResult;
	}
	
	public static IndexBean indexNewResult(String jsonString) {
		IndexBean indexResult = null;
		try {
			TypeReference<IndexBean> tf = new TypeReference<IndexBean>() {
			};
			indexResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexResult;
	}

	public static ResultBannerBean bannerResult(String jsonString){
		ResultBannerBean bannerResult = null;
		try {
			TypeReference<ResultBannerBean>tf = new TypeReference<ResultBannerBean>(){
			};
			bannerResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerResult ;
	}
	
	public static HomeResult homeResult(String jsonString) {
		HomeResult homeResult = null;
		try {
			TypeReference<HomeResult> tf = new TypeReference<HomeResult>() {
			};
			homeResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return homeResult;
	}
	
	public static ResultShouCangBean shouCangResult(String jsonString) {
		ResultShouCangBean shouCangResult = null;
		try {
			TypeReference<ResultShouCangBean> tf = new TypeReference<ResultShouCangBean>(){
			};
			shouCangResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shouCangResult ;
	}
	
	/**
	 * Maps into SimpleBean, the same target as unBindResult, so both responses must fit that
	 * bean's shape.
	 */
	public static SimpleBean shouCangDeleteResult(String jsonString){
		// Logs the raw text before parsing, so the payload is on record even when the method
		// returns null.
		Log.e("main", "收藏删除单条=jsonString="+jsonString);
		SimpleBean deleteShouCangResult = null;
		try {
			TypeReference<SimpleBean> tf = new TypeReference<SimpleBean>(){
			};
			deleteShouCangResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteShouCangResult ;
	}

	public static BuyAlbumBean buyAlbumResult(String jsonString){
		// Logs the raw text at error level under tag main before parsing, so it is recorded even
		// when the parse fails.
		Log.e("main","jsonString="+jsonString);
		BuyAlbumBean buyAlbumBean = null;
		try {
			TypeReference<BuyAlbumBean> tf = new TypeReference<BuyAlbumBean>(){};
			buyAlbumBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buyAlbumBean;
	}

	public static PayBean payResult(String jsonString){
		// Uses the same logging as buyAlbumResult, before mapping into PayBean.
		Log.e("main","jsonString="+jsonString);
		PayBean payBean = null;
		try {
			TypeReference<PayBean> tf = new TypeReference<PayBean>(){};
			payBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payBean;
	}

	/**
	 * Although its name resembles searchVideoResult, this maps into TagResult, not
	 * SearchResultBean.
	 */
	public static TagResult searchResult(String jsonString) {
		TagResult tagResult = null;
		try {
			TypeReference<TagResult> tf = new TypeReference<TagResult>() {
			};
			tagResult = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagResult;
	}
	
	/**
	 * Parses into UserDetail and, like every wrapper here, uses a new mapper through toObject.
	 */
	public static UserDetail baiduPushResult(String jsonString){
		UserDetail result = null;
		try {
			TypeReference<UserDetail>tf = new TypeReference<UserDetail>(){
			};
			result = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	public static QuestionList baiduQuestionList(String jsonString){
		QuestionList result = null;
		try {
			TypeReference<QuestionList>tf = new TypeReference<QuestionList>(){
			};
			result = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}

	public static  MsgList msgList(String jsonString){
		MsgList result = null;
		try {
			TypeReference< MsgList>tf = new TypeReference< MsgList>(){
			};
			result = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	/**
	 * Maps into BuyResult, a bean distinct from the BuyAlbumBean and PayBean produced above, and
	 * logs nothing.
	 */
	public static BuyResult buyResult(String jsonString){
		BuyResult result = null;
		try {
			TypeReference<BuyResult>tf = new TypeReference<BuyResult>(){
			};
			result = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	
	/**
	 * Like shouCangDeleteResult, this yields a SimpleBean, or null when the text does not parse.
	 */
	public static SimpleBean unBindResult(String jsonString){
		SimpleBean unBindPushBean = null;
		try {
			TypeReference<SimpleBean>tf = new TypeReference<SimpleBean>(){
			};
			unBindPushBean = JsonTools.toObject(jsonString, tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unBindPushBean ;
	}
}

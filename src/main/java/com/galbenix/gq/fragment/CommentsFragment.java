/*
 * Shows the approved comments of the host activity's store in a list. The first page is fetched
 * when the view is created, and further pages when scrolling reaches the last row. The comments
 * list is shared by the first load, the paging call and the adapter, and the adapter is created
 * only after a first load returned rows. An invisible placeholder row marks that no more pages
 * exist, and the loadingMore flag keeps one paging request in flight at a time.
 */
package com.galbenix.gq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.StoreDetailCommentsActivity;
import com.galbenix.gq.bean.Comments;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.manager.HttpHelper.OnGetFailure;
import com.galbenix.gq.manager.HttpHelper.OnGetSuccess;
import com.galbenix.gq.ui.InnerListView;
import com.galbenix.gq.ui.ScoreStarsHorizontal;
import com.galbenix.gq.ui.StoreDetailComments;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.List;

/**
 * 
 * 评论Fragment 
 * 
 */
public class CommentsFragment extends BaseFragment implements OnClickListener {

	/**
	 * Null until the first response is parsed; afterwards the adapter and the skip offset both
	 * read from it.
	 */
	private List<Comments> comments;
	private InnerListView commentList;
	private CommentsAdapter adapter;
	private LinearLayout rootLayout;
	/**
	 * Non-null only while the placeholder row sits at the end of comments.
	 */
	private Comments emptyComment;
	/**
	 * Set before each paging request and cleared in both of its callbacks.
	 */
	private boolean loadingMore;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comments_layout, null);
		this.commentList = (InnerListView) view.findViewById(R.id.comments);
		this.rootLayout = (LinearLayout) view.findViewById(R.id.rootview);
		this.commentList.setVerticalScrollBarEnabled(false);
		commentList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on a scroll state change while the last row is visible and no page is on its
				// way. The skip offset is taken from the comments held at that moment.
				if (!loadingMore && commentList.getLastVisiblePosition() == comments.size() - 1) {
					loadMoreComments();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// commentList and rootLayout, which this request's callbacks use, are assigned above,
		// before the request is sent.
		loadComments();
		this.bindHeader(view);
		return view;
	}

	/**
	 * 绑定头部显示
	 */
	public void bindHeader(View view) {
		Button btn_comments = (Button) view.findViewById(R.id.btn_comments);
		btn_comments.setVisibility(View.INVISIBLE);
		ScoreStarsHorizontal star = (ScoreStarsHorizontal) view
				.findViewById(R.id.stars);
		TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
		star.setScore(activity.getStore().score);
		tv_score.setText("评分：" + activity.getStore().score + "分");
	}

	/**
	 * 查询评论信息
	 */
	private void loadComments() {
		// 查询评论信息
		String url = HttpHelper.BASE_URL + HttpHelper.STORE_COMMENT + "?status=" + "approved"
				+ "&store=" + activity.getStore().id + "&sort=createdAt desc&populate=[createdBy]";
		LogUtils.verbose("CommentsFragment", url);
		
		// Encoding happens after logging, so the log shows the raw query with its spaces and
		// brackets.
		url = ToastUtil.encodeUrl(url);
		
		HttpHelper.getHttpHelper().sendGet(url, new OnGetSuccess() {

			public void parseJson(String json) {
				LogUtils.verbose("查询评论返回的json", json);
				try {
					Gson gson = GsonUtils.getGson();
					comments = gson.fromJson(json, new TypeToken<List<Comments>>() {
					}.getType());
					// A null response and an empty one both lead to the empty tip instead of an
					// adapter.
					if(comments!=null&&comments.size()>0){
						// 设置评论的适配器
						adapter = new CommentsAdapter();
						commentList.setAdapter(adapter);
					}else{
						commentList.setVisibility(View.GONE);
						rootLayout.addView(createEmptyView("暂无评论信息"));
					}
					
				} catch (Exception e) {
					// A parse failure hides the list and shows the failure tip, like the network
					// error path below but without a toast.
					e.printStackTrace();
					commentList.setVisibility(View.GONE);
					rootLayout.addView(createEmptyView("查询评论失败"));
				}

			}
		}, new OnGetFailure() {

			public void error(Exception e) {
				e.printStackTrace();
				ToastUtil.showToast("网络错误");
				commentList.setVisibility(View.GONE);
				rootLayout.addView(createEmptyView("查询评论失败"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comments:
			Intent intent = new Intent(ToastUtil.getContext(),
					StoreDetailCommentsActivity.class);
			intent.putExtra("storeID", activity.getStore().id);
			LogUtils.verbose("CommentsFragment", activity.getStore().toString());
			// Starts the comment activity with the store id as extra storeID and request code 999.
			startActivityForResult(intent, 999);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 加载更多评论
	 */
	private void loadMoreComments(){
		// Raised before the request is built, so a scroll event arriving meanwhile does not start
		// a second page.
		loadingMore = true;
		// 查询评论信息
		String url = HttpHelper.BASE_URL + HttpHelper.STORE_COMMENT + "?status=" + "approved"
				+ "&store=" + activity.getStore().id + "&populate=[createdBy]&sort=createdAt desc&skip="
				+ (comments.size() - (emptyComment == null ? 0 : 1));
		// skip equals the number of comments already held, the placeholder not counted. For
		// example, 10 loaded rows give skip=10, so the server returns the entries after those.
		LogUtils.verbose("CommentsFragment", url);
		
		url = ToastUtil.encodeUrl(url);

		HttpHelper.getHttpHelper().sendGet(url, new OnGetSuccess() {
			
			public void parseJson(String json) {
				// Cleared first, so even a parse failure below lets the next scroll retry.
				loadingMore = false;
				LogUtils.verbose("查询评论返回的json", json);
				try {
					Gson gson = GsonUtils.getGson();
					List<Comments> page = gson.fromJson(json, new TypeToken<List<Comments>>() {
					}.getType());
					// On an empty page, one placeholder with id "-1" is appended unless one is already
					// there, because emptyComment guards it. The toast shows on every empty page.
					if(page.size()==0){
						if(emptyComment==null){
							emptyComment = new Comments();
							// 把评论临时转换为空
							emptyComment.id = "-1";
							comments.add(emptyComment);
							adapter.notifyDataSetChanged();							
						}
						ToastUtil.showToast("没有更多评论信息了");
					
					}else{
						// A non-empty page takes the placeholder's place, in the order the server
						// returned it.
						comments.remove(emptyComment);
						emptyComment = null;
						// Appending after the existing rows keeps the next skip equal to the
						// number of real comments held.
						comments.addAll(page);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new OnGetFailure() {
			
			public void error(Exception e) {
				// A failure leaves the list unchanged, so a later scroll retries with the same
				// skip.
				loadingMore = false;
				e.printStackTrace();
				ToastUtil.showToast("网络错误");
			}
		});
	}
	/**
	 * Reads straight from comments; notifyDataSetChanged after each change to that list refreshes
	 * the rows.
	 */
	class CommentsAdapter extends BaseAdapter{

		@Override
		public Object getItem(int position) {
			return getComment(position);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		public Comments getComment(int position){
			return comments.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built for every row and convertView is ignored, so nothing from a
			// recycled row carries over.
			StoreDetailComments commentView = new StoreDetailComments(getActivity());
			try {
				commentView.setName(getComment(position).createdBy.getNikeName());
				commentView.setContent(getComment(position).content);
				// Only the first ten characters of updatedAt are shown. A shorter or null value
				// throws, and the row falls back to the error text.
				commentView.setDate(getComment(position).updatedAt
						.substring(0, 10));
				commentView.setScore(getComment(position).score);
				commentView.setHeadImg(getComment(position).createdBy.getHeadImg());
				Log.v("头像", "getItem(position).createdBy.getHeadImg()="+getComment(position).createdBy.getHeadImg());
				commentView.setTag(getComment(position).images);
				ImageUtils.loadComments(commentView,
						getComment(position).images);

			} catch (Exception e) {
				// 如果数据异常，模拟错误数据
				commentView.setName("错误的数据");
				commentView.setContent("错误的数据");
				commentView.setDate("错误的数据");
				commentView.setScore(0);
				commentView.setHeadImg("错误的数据");
				commentView.setTag("错误的数据");
				ImageUtils.loadComments(commentView, null);	
			}
			// Checked after both paths, so the placeholder row stays hidden even when filling it
			// in threw.
			if("-1".equals(getComment(position).id)){
				// 如果是空数据，设置默认不显示
				commentView.setVisibility(View.INVISIBLE);
			}else{
				commentView.setVisibility(View.VISIBLE);
			}
			return commentView;
		}
		
	}
}

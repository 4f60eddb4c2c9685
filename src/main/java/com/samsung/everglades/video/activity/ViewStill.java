/*
 * Shows a StillFragment for the product passed in the launching intent and keeps it updated.
 * onCreate reads the "product_info" bundle, stores its parcelable product and adds the fragment to
 * the video_container layout. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, routes image-update broadcasts into onProgress, which pushes the same product to the
 * fragment again.
 */
package com.samsung.everglades.video.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.fragment.StillFragment;

public class ViewStill extends BaseActivity2 implements CommonStructure.ProgressListener {

	StillFragment stillFragment;
	CommonStructure.Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The content view is set before super.onCreate, so the container layout exists before
		 // the base class's onCreate runs and before the fragment is added below.
		 initContentView();
		super.onCreate(savedInstanceState);
		// Both actions are registered, but the receiver only acts on the image-updated one; a
		// plain RESPONSE broadcast reaches onReceive and is ignored.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
		filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);
        Intent intent = getIntent();
		
        // Without an intent or a "product_info" bundle the activity finishes and no fragment is
        // created.
        if(intent == null){
        	finish();
        }
        else{
    		Bundle extras = intent.getBundleExtra("product_info");
            if (extras == null) {
            	finish();
            }
    		else{
    			// The same bundle serves twice: its "product_info" parcelable becomes the product
    			// field, and the whole bundle becomes the fragment's arguments.
    			product = extras.getParcelable("product_info");
    			showStillFragment(extras);
    		}
         
        }
	}
	
	public void initContentView() {		
		setContentView(R.layout.video_container);
	}
	
	public void showStillFragment(Bundle extras) {
		stillFragment = StillFragment.newInstance(extras);
		
		try
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The product is handed to the fragment before commit, which only schedules the
            // transaction, so the fragment holds it when attached; any exception here is caught
            // and dropped.
            transaction.add(R.id.video_container, stillFragment, stillFragment.getFragmentTag());
    		stillFragment.setProduct(product);
            transaction.commit();
            }
            catch(Exception e){
            	//ignore
            }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate; the two calls must stay paired.
		unregisterReceiver(responseReceiver);
	}

	@Override
	public boolean isPlaybackLocked() {
		return false;
	}

	@Override
	public void onVisibilityChanged(boolean nShow,boolean bByUser) {
		
	}

	@Override
	public void onFocusChanged(boolean bFocused) {
		
	}

	@Override
	public void onPositionChanged(int compositePos) {
		
	}

	@Override
	public void onModeChanged(int playbackMode) {
		
	}

	@Override
	public void onPageLoaded(int serviceId,String providerId) {
		
	}

	@Override
	public void onProgress(long progress) {
		// The progress value (the broadcast's request_id, or -1 if absent) is not used; each call
		// just pushes the stored product to the fragment again.
		if (stillFragment != null) {
			stillFragment.setProduct(product);
		}
	}

	@Override
	public void onResult(Object result, int errorcode) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onFinished() {
		
	}
	
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(intent == null){
        		return;
        	}
        	
        	String mAction = intent.getAction();
     
        	if ( mAction == null ) {
        		return;
        	}
       	
        	if (mAction.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")){
        		long requestId = intent.getLongExtra("request_id" ,-1);
        		onProgress(requestId);
        	}
        }
    };


}

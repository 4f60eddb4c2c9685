/*
 * Bound service that queues requests from its binder, drains them on a background thread into
 * RequestWorker tasks, and broadcasts their results from requestHandler. Response tasks started
 * through requestResponse run as ResponseWorker instances; their progress reaches responseHandler
 * and is broadcast as image updates. Both kinds of task are kept in maps keyed by request id, so
 * cancel and cancelResponse can find them. Ids come from a static counter that onDestroy resets,
 * so they restart at 1 after the service is recreated.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.samsung.everglades.video.common.player.PlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ContentProviderService extends Service {
	
	/**
	 * Static, so ids stay unique across instances while the process lives; nextRequestId recreates
	 * the counter after onDestroy has set it to null.
	 */
	private static AtomicLong requestIdCounter = new AtomicLong(0);
	
	private HashMap pendingRequestTasks = new HashMap();
	private HashMap pendingResponseTasks = new HashMap();
	
	// The main thread adds requests while the draining thread removes them.
	private List messageQueue = Collections.synchronizedList(new ArrayList());
	private boolean processing = false;
	
	ContentProviderInterface.ServiceBinder binder = new ContentProviderInterface.ServiceBinder(){

		@Override
		public long generateRequestId() {
			return nextRequestId();
		}

		// The id returned here is the one carried in the result broadcast and the one accepted by
		// cancel.
		@Override
		public long sendRequest(int requestType, Bundle arguments) {
			long id = enqueueRequest(requestType, arguments);
			startProcessing();
			return id;
		}

		@Override
		public void cancel(long requestID) {
			cancelRequest(requestID);
		}

		@Override
		public long requestResponse(long requestID, int requestType) {						
			startResponseTask(requestID, requestType);
			return requestID;
		}

		@Override
		public void cancelResponse(long requestID) {
			stopResponseTask(requestID);		
		}

		// Echoes its argument without changing any state.
		@Override
		public boolean reset(boolean reset) {
			return reset;
		}

		@Override
		public boolean isServiceAvailable() {
			return isAvailable();
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
	
		//initialize download manager
		DownloadManager.getInstance().initialize();
		// The cache directory is the service's own cache dir; the download and player managers set
		// up here are shut down again in onDestroy.
		CacheManager.getInstance().setCacheDir(getCacheDir());
		PlayerManager.getInstance().initialize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(ContentProviderClient.isRunning())
			ContentProviderClient.stop();
		
		if(requestIdCounter != null){
			requestIdCounter.set(0);			
		}
		
		if(messageQueue != null){
			messageQueue.clear();
		}
		
		DownloadManager.getInstance().release();
		PlayerManager.getInstance().shutdown();
		
		// The collections are nulled after being cleared; both handlers create fresh maps if a
		// message arrives afterwards, and nextRequestId recreates the counter.
		pendingResponseTasks = null;
		pendingRequestTasks  = null;
		messageQueue = null;
		requestIdCounter = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public boolean isAvailable(){
		return CommonUtils.isNetworkAvailable(this);
	}
	
	private long nextRequestId(){
		if(requestIdCounter == null){
			requestIdCounter = new AtomicLong(0);
		}
		
		return requestIdCounter.incrementAndGet();
	}
	
	private long enqueueRequest(int requestType, Bundle arguments){
		long requestID = nextRequestId();		
		RequestMessage msg = new RequestMessage();
		msg.requestId = requestID;
		msg.requestType = requestType;
		msg.extras = arguments;
		messageQueue.add(msg);
		return requestID;
	}
	
	/**
	 * Cancels at every stage: drops the request if it is still queued, stops its worker if one is
	 * running, and cancels any parse in ResponseParser.
	 */
	protected void cancelRequest(long requestID) {
		// remove any pending request
		synchronized(messageQueue){
			int count = messageQueue.size();
			for(int i = 0 ; i < count; i ++){
				int index = i - 0;
				if(((RequestMessage)messageQueue.get(index)).requestId == requestID){
					messageQueue.remove(index);
					// request ids are unique
					break;
				}
			}
		}
		
		// cancel currently processing request
		RequestWorker task;
		synchronized(this){
			task = (RequestWorker) pendingRequestTasks.get(requestID);
		}
		
		if(task != null)
			task.cancel();
		
		// cancel any pending response
		ResponseParser.cancelRequest(requestID);
	}
	
	private void processNextMessage(){
		List queue = messageQueue;
		if(queue != null && queue.size() > 0){
			try{
				RequestMessage msg = (RequestMessage) queue.remove(0);
				
				// Without a network, the request is answered at once with an error broadcast
				// instead of being given to a worker.
				if(CommonUtils.isNetworkAvailable(this)){
					dispatchToWorker(msg);
				}else{
					sendErrorResponse(msg);
				}
			}catch (IndexOutOfBoundsException i) {
				CommonUtils.logError("EGVideoAPP", "processMessage() IndexOutOfBoundsException !!! ");
				i.printStackTrace();
			}
					
		}
	}
	
	private boolean hasPendingMessages(){
		List queue = messageQueue;
		return queue != null && !queue.isEmpty();
	}

	private synchronized boolean finishProcessing(){
		if(hasPendingMessages()){
			return false;
		}
		processing = false;
		return true;
	}

	/**
	 * Starts a draining thread only when none is marked as running; the thread loops until the
	 * queue is empty and then clears the flag.
	 */
	private synchronized void startProcessing(){
		if(!processing){
			processing = true;
			new Thread(new Runnable(){

				@Override
				public void run() {
					do{
						while(hasPendingMessages()){
							processNextMessage();
						}
					}while(!finishProcessing());
				}} 
			).start();
		}
	}
	
	/*
	 * Handler for RequestWorker tasks.
	 * 		Broadcasts responses ( if available) and removes task  
	 */
	public Handler requestHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {		
			Bundle bundle = msg.getData();
			RequestMessage requestMessage = (RequestMessage) bundle.getParcelable("req_message");
				
			// On success, the worker's bundle, including req_message, is rebroadcast under the
			// action for its request type; other codes broadcast nothing here, but the task is
			// removed either way.
			if(msg.what == 0) // no errors
			{
				
				//broadcast a response
				String responseAction = responseActionFor(requestMessage.requestType);
				Intent intent = new Intent(responseAction);
				intent.putExtras(bundle);
				
				sendBroadcast(intent);
			}
			
			// remove task
			synchronized(ContentProviderService.this){
				if(pendingRequestTasks == null)
				{
					// task list was cleared, probably service shutting down
					pendingRequestTasks = new HashMap();
				}
				pendingRequestTasks.remove(requestMessage.requestId);
			}
		}
		
	};
	
	private void dispatchToWorker(RequestMessage msg) {
		if(msg != null){
			RequestWorker worker = new RequestWorker(this, msg , requestHandler);
			// Recorded under its id so cancelRequest can stop it; requestHandler removes it when
			// the worker reports.
			synchronized(this){
				if(pendingRequestTasks == null){
					pendingRequestTasks = new HashMap();
				}
				pendingRequestTasks.put(msg.requestId, worker);
			}
			worker.start();
		}
	}
	
	/*
	 * Handler for ResponseWorker tasks
	 * 		broadcasts image updates
	 * 		removes task from standby queue
	 */
    public Handler responseHandler  = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		long requestID = msg.getData().getLong("request_id");
    		boolean finished = msg.getData().getBoolean("response_finish", false);
    		
    		// check container
    		if(pendingResponseTasks == null){
    			// task list was cleared, probably service shutting down
    		    pendingResponseTasks = new HashMap();
    		}
    		// A what of -1 drops the task without a broadcast; a finished message drops it and
    		// sends a final update only when the map is non-empty; anything else is a progress
    		// update.
    		boolean badRequest = msg.what == -1;
    		if(badRequest) {
    			// remove task
    			pendingResponseTasks.remove(requestID);
    		}
    		else if(finished) {
    			// remove task
    			if(pendingResponseTasks.size() > 0)
    			{
	    			pendingResponseTasks.remove(requestID);
	    			sendImageUpdated(requestID, true);
    			}
			}else{
				//broadcast message
				sendImageUpdated(requestID, false);
			}
    	}
    	
    };
    
    /**
     * The worker is kept under the id supplied by the caller, so cancelResponse can stop it.
     */
    private void startResponseTask(long requestID, int requestType) {
    	ResponseWorker worker = new ResponseWorker(requestID, requestType, responseHandler);
    	worker.execute();
    	pendingResponseTasks.put(requestID, worker);
    }
    
    private void stopResponseTask(long requestID) {
    	ResponseWorker worker = (ResponseWorker) pendingResponseTasks.get(requestID);
    	if (worker != null)
    		worker.cancel();    	
    }
	
	private void sendImageUpdated(long requestID, boolean reqFinished)
	{
		// Image updates are dropped, not queued, while the network is unavailable.
		if(!CommonUtils.isNetworkAvailable(this))
		{
			return;
		}
		Intent intent = new Intent("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
		intent.putExtra("req_finished", reqFinished);
		intent.putExtra("request_id", requestID);
			
		sendBroadcast(intent);
	}
	
	/**
	 * Built with the same req_message key that requestHandler reads, plus response_msg false and
	 * error_code 1, so receivers of the type's action see a failure for that request id.
	 */
	public void sendErrorResponse(RequestMessage msg) {	
		String responseAction = responseActionFor(msg.requestType);
		
		Intent intent = new Intent(responseAction);

		Bundle extras = new Bundle();		
		extras.putParcelable("req_message", msg);
		extras.putBoolean("response_msg", false);
		extras.putInt("error_code", 1);

		intent.putExtras(extras);
	
		sendBroadcast(intent);
	}
	
	/**
	 * Types 201 and 202 map to the init response action; every other type uses the generic
	 * response action.
	 */
	private String responseActionFor(int requestType) {
		String responseAction;
		
		switch(requestType){
		case 201:
		case 202:								
			responseAction = "com.samsung.everglades.video.contentProvider.RESPONSE_INIT";			
			break;
			
		default:
			responseAction = "com.samsung.everglades.video.contentProvider.RESPONSE";
			break;
		}
		
		return responseAction;
	}
	
}

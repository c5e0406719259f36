/*
 * Retries a block after temporary failures, on two paths. process wraps connecting: it loops
 * sending the request down, counts each failure against the configured maximum, stops when the
 * network is gone and asks handleFailure for the next request. check wraps fetching: a FETCH_FAIL
 * within the limit also goes to handleFailure, and SPEED_RACING rebuilds the request with the
 * suggested address; either one restarts the call through retry. handleFailure picks by exception
 * type among waiting and resending, moving to a backup IP, and resolving a fresh IP through
 * ipSelector, and returns null to give up. The counters live in the instance; only
 * backupIpSwitchCount is ever reset.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.ChunkedEncodingException;
import com.nearme.thor.core.api.exception.ContentLengthException;
import com.nearme.thor.core.api.exception.ContentRangeNotSupportException;
import com.nearme.thor.core.api.exception.CustomIOException;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.MessageTransformer;
import com.nearme.thor.core.api.exception.ResponseCodeException;
import com.nearme.thor.core.api.exception.ServerRejectException;
import com.nearme.thor.core.api.exception.WifiNeedLoginException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.FileCall;
import core.util.LogManager;
import core.util.NetworkUtil2;
import app.download.retry.RetryTimesController;
import app.util.StringUtils;
import logging.Logger2;
import app.download5.BlockStat;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 对临时错误，进行重试
 */
public class RetryInterceptor extends BlockKeyBuilder implements BlockStep, BlockFilter {

	private String tag = "";

	private final FileCall task;
	
	/**
	 * Shared by process and check; each failed attempt adds one, and once it exceeds the
	 * configured maximum this instance makes no further retry.
	 */
	private int retryCount = 0;
	
	private final RetryTimesController ipSelector = new RetryTimesController();

	private final MessageTransformer exceptionMapper;

	private int backoffCount;

	private int wifiLoginRetryCount;
	
    private int backupIpSwitchCount;

	/**
	 * Set when the exception or any cause in its chain is a CustomIOException; it sends otherwise
	 * unmatched failures to a backup IP.
	 */
	private boolean customIoError;
	private final Logger2 logger;
	
	private int rejectRetryCount;
	
	public RetryInterceptor(FileCall task) {
		this.exceptionMapper=task.getRequest().getMessageTransformer();
		this.logger=task.getEngine().getDebugLogger();
		this.task = task;
	}

	private boolean checkNetworkUnavailable(BlockCall call) {
		if (!NetworkUtil2.isNetworkAvailable()) {
			LogManager.logWarning(tag, "no network");
			return true;
		}
		return false;
	}

	private BlockRequest handleFailure(Exception exception, BlockResponse response, BlockRequest lastRequest,
									   BlockInvoker invoker) {
		//重置变量
		customIoError = false;

		Logger2 debugLogger=invoker.call().getFileTask().getLogger();
		debugLogger.w(tag, "retry >> " + exception + "#" + response);

		if(response!=null&&response.getHeaders()!=null){
			LogManager.logWarning(tag, "download appear exception,response header:" + response.getHeaders());
		}
		// The request to resend is the one the reply was made for; lastRequest is the call's own
		// request and is used only for host resolution.
		BlockRequest currentRequest=response.getRealRequest();
		final int index=currentRequest.getIndex2();
		
		if(exception instanceof CustomIOException){
			customIoError = true;
		}
		Throwable praise = null;
		// praise is the deepest cause, at most ten links below the exception's cause; the network
		// checks below match on it, not on the exception itself.
		praise = logCauseChain(exception.getCause());
		if (exception instanceof WifiNeedLoginException) {
			wifiLoginRetryCount++;
			// Allows up to three waits of 3, 6 and 9 seconds, each resending the same request; the
			// fourth such failure falls through to the cause checks below.
			if(wifiLoginRetryCount<=3){
				try {
					Thread.sleep(3*wifiLoginRetryCount* 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return currentRequest;
			}
		}

		// 更换ip重试的情况处理
		if (exception instanceof ResponseCodeException) {
			// Response-code errors skip the backup list and go straight to resolving a new IP.
			return selectNewIp(response, lastRequest, currentRequest, invoker);
		}

		// 服务器返回数据有问题，获取的内容不完整
		if (exception instanceof ContentLengthException || exception instanceof ChunkedEncodingException) {
			return retryWithBackupIp(response, currentRequest, lastRequest, invoker);
		}

		// 服务器返回的加速能力发生变化，不能走多链接下载
		if (exception instanceof ContentRangeNotSupportException) {
			// Range loss is handled only after more than one IP change: the request is resent once
			// on the default network type, and a failure that is already on the default type gives
			// up. With fewer changes it also ends in null.
			if (ipSelector.getRetryTimes() > 1) {
				IHttpStack.NetworkType networkType = ((ContentRangeNotSupportException) exception).getNetworkType();
				if (networkType != IHttpStack.NetworkType.NETWORK_DEFAULT) {
					currentRequest.getExpectedAddress().setNetworkType(IHttpStack.NetworkType.NETWORK_DEFAULT);
					return currentRequest;
				}
				return null;
			}
		}
		
		//服务器拒绝
		else if(exception instanceof ServerRejectException){
			// The check comes before the increment, so up to five one-minute waits are made before
			// falling through.
			if(rejectRetryCount<=4){
				rejectRetryCount++;
				debugLogger.w(tag,currentRequest.getIndex2()+"#"+currentRequest.getTag()+"#rejectRetryCount:"+rejectRetryCount);
				try {
					Thread.sleep(1*60*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return currentRequest;
			}
		}

		// 其它的更换ip重试
		else if (praise instanceof UnknownHostException || praise instanceof SocketTimeoutException
				|| praise instanceof SocketException) {
			// 指数退避等待，最多30秒
			double timeToRetry =500 * Math.pow(2,backoffCount++);
			// backoffCount 0 waits 500 ms, 1 waits 1000 ms and 5 waits 16000 ms; from 6 on (32000
			// ms), the wait is capped at 30000 ms.
			if(timeToRetry>30000.0){
				timeToRetry=30000.0;
			}
			try {
				invoker.call().getTaskManager().getLogger().w(tag, index + "#wait time to retry:"+timeToRetry);
				Thread.sleep((long) timeToRetry);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return retryWithBackupIp(response, currentRequest, lastRequest, invoker);
		} else if (praise instanceof TimeoutException || praise instanceof IOException) {
			return retryWithBackupIp(response, currentRequest, lastRequest, invoker);
		} else if (customIoError) {
			return retryWithBackupIp(response, currentRequest, lastRequest, invoker);
		}
		
		return null;
	}

	/**
	 * Walks at most ten cause links from the given throwable, logging each one and setting
	 * customIoError for any CustomIOException. It returns the last link reached, or null when
	 * given null.
	 */
	private Throwable logCauseChain(Throwable throwable) {
		Throwable t = throwable;
		StringBuilder praise = new StringBuilder();
		praise.append(throwable).append("#");
		if (throwable instanceof CustomIOException) {
			customIoError = true;
		}
		int depth = 0;
		while (t != null && t.getCause() != null && depth < 10) {
			t = t.getCause();
			praise.append(t).append("#");
			depth++;
			if (t instanceof CustomIOException) {
				customIoError = true;
			}
		}
		logger.w(tag, "cause: " + praise);
		return t;
	}

	private boolean isIpv6(String site) {
		if (!StringUtils.isEmpty(site)) {
			return site.contains(":");
		}
		return false;
	}

	/**
	 * IPv4 entries come first, then IPv6, each in their original order; a null list gives null.
	 */
	private List<String> sortIpv4First(List<String> backupIps) {
		List<String> backupIpv4s = new ArrayList<String>();
		List<String> backupIpv6s = new ArrayList<String>();
		List<String> backupIpsNew = new ArrayList<String>();

		if (backupIps != null) {
			for (String ip : backupIps) {
				if (isIpv6(ip)) {
					backupIpv6s.add(ip);
				} else {
					backupIpv4s.add(ip);
				}
			}
			backupIpsNew.addAll(backupIpv4s);
			backupIpsNew.addAll(backupIpv6s);
			return backupIpsNew;
		}
		return null;
	}

	/**
	 * Increments before comparing, so with a maximum of 3 the fourth call returns true.
	 */
	private boolean exceedsRetryLimit(BlockCall call,BlockInvoker invoker) {
		this.retryCount++;
		if(retryCount>call.getTaskManager().getConfig().getMaxRetryCount()){
			call.getTaskManager().getLogger().w(tag, invoker.getRequest().getIndex2()+"#"+invoker.getRequest().getTag()+"#mRetryCount reach max:" + call.getTaskManager().getConfig().getMaxRetryCount());
			return true;
		}
		return false;
	}

	/**
	 * Moves the expected address to the next backup IP, changing that address object in place.
	 * After two successful switches, the next call resets the count and returns false, so the
	 * caller falls back to resolution.
	 */
	private boolean tryBackupIp(BlockRequest currentRequest,BlockInvoker invoker) {
		// 从备用的ip中找一个
		Logger2 debugLogger=invoker.call().getTaskManager().getLogger();
		int index=currentRequest.getIndex2();
		if(backupIpSwitchCount>1) {
			//最多只允许切换2次,否则卡住的话，就一直切换下去,而不用其它方式
			debugLogger.w(tag, index+"# tryBackupIp over too many times:" + backupIpSwitchCount);
			backupIpSwitchCount = 0;
			return false;
		}
		if(currentRequest.getExpectedAddress()!=null){
			BlockStat expectedAddress=currentRequest.getExpectedAddress();
			List<String> backupIps = expectedAddress.getBackupIps();
			String ipOld = expectedAddress.getIp();
			Map<String,Integer> failCountMap=expectedAddress.getFailCountMap();
            debugLogger.w(tag, index+"# backupIpsOld:" + backupIps + " ipOld:" + ipOld+"failCountMap:"+failCountMap);
			// totalCount is 3 with no IP list or up to two IPs, 2 for three or four, and 1 for
			// five or more. The old IP is dropped once its recorded fail count reaches totalCount
			// - 1; with four IPs, one failure is enough.
			int totalCount = 3;
			if (expectedAddress.getIpList() != null) {
				if (expectedAddress.getIpList().size() > 2) {
					if (expectedAddress.getIpList().size() <= 4) {
						totalCount = 2;
					} else {
						totalCount = 1;
					}
				} else {
					totalCount = 3;
				}
			}
			//到达上限，就不要重复了
			boolean oldIpFailCountMeetMax=false;
			if (!StringUtils.isEmpty(ipOld) && failCountMap.containsKey(ipOld)
				&& failCountMap.get(ipOld)>=totalCount-1) {
				oldIpFailCountMeetMax=true;
			}
			boolean ipOldIsIpv6 = false;
			
			// Without an old IP or a backup list nothing changes and false is returned.
			if (!StringUtils.isEmpty(ipOld) && backupIps != null) {
				String ipNew = null;
				ipOldIsIpv6 = isIpv6(ipOld);
				if (ipOldIsIpv6 && backupIps.size() > 0) {
					// 旧ip是ipv6
					backupIps = sortIpv4First(backupIps);
					debugLogger.w(tag, index+"# old ip " + ipOld + " is ipv6,arrange backupIps to：" + backupIps);
				}
				
				// An old IP still under the limit goes to the end of the list: backups [b, c] with
				// old a give [b, c, a], and b becomes the new IP. With no backups, the old IP is
				// picked again.
				if(oldIpFailCountMeetMax){
					//旧的ip连接不放到备用ip里，因为次数到了
					//先清理掉记录
					failCountMap.remove(ipOld);
				}else{
					//旧的ip连接，放到备用ip里
					backupIps.add(ipOld);
				}
				
				if (backupIps.size() > 0) {
					ipNew = backupIps.remove(0);

					expectedAddress.setIp(ipNew);
					expectedAddress.setBackupIps(backupIps);
					debugLogger.w(tag, index+"# ipNew " + ipNew + " backupIps：" + backupIps);
					backupIpSwitchCount++;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 先尝试使用备用ip，如果能成功，则不走正常出口解析记录
	 */
	private BlockRequest retryWithBackupIp(BlockResponse response, BlockRequest currentRequest,
                                           BlockRequest lastRequest, BlockInvoker invoker) {
		// After a backup switch, the same request object is resent with the suggested network
		// type. Otherwise ipSelector's retry count grows and a new IP is resolved.
		if(tryBackupIp(currentRequest,invoker)){
			currentRequest.getExpectedAddress().setNetworkType(response.getSuggestNetworkType());
			return currentRequest;
		}
		ipSelector.addRetryTimes();
		return selectNewIp(response,lastRequest,currentRequest,invoker);
	}

	private BlockRequest selectNewIp(BlockResponse response, BlockRequest lastRequest, BlockRequest currentRequest,
			BlockInvoker invoker) {
		// 未超过重试上限时，通过解析获取新地址
		if (!ipSelector.isOverLimit()) {
			String ip = ipSelector.resolveAddress(exceptionMapper, lastRequest.getExpectedHost());
			if (!StringUtils.isEmpty(ip)) {
				BlockStat expectedAddress = new BlockStat(ip, null, null, null);
				expectedAddress.setNetworkType(response.getSuggestNetworkType());
				return BlockRequest.toBuilder(currentRequest).setAddress(expectedAddress).build();
			}
		}
		return null;
	}

	/**
	 * Runs after the downstream filters. The onFetchFail hook runs for every FETCH_FAIL, before
	 * the retry limit is checked. The restart goes through the call's retry with the invoker given
	 * the new request, and its result replaces this response.
	 */
	@Override
	public BlockResponse check(BlockInvoker invoker) {
		BlockResponse response = invoker.onFailure(invoker.getRequest());
		BlockRequest request = invoker.getRequest();
		boolean retry = false;
		if (response!=null&&response.getStatus()!= BlockResponse.Status.OK&&!invoker.call().isCanceled()) {
			DownloadException exception = response.getError();
			request = response.getRealRequest();
			if (response.getStatus() == BlockResponse.Status.FETCH_FAIL) {
				//重连
				task.getRequest().getFailureHandler().onFetchFail(task, response);
				if(!exceedsRetryLimit(invoker.call(),invoker)){
					request = handleFailure(exception, response, invoker.call().getRequest(), invoker);
					retry = true;
				}
			}
			// 对于测速的时候，可能测试的连接不合符条件,通过response返回新地址
			if (response.getStatus() == BlockResponse.Status.SPEED_RACING) {
				// SPEED_RACING spends no retry budget; the reply's real request gets the suggested
				// address.
				request = BlockRequest.toBuilder(request).setAddress(response.getSuggestAddress()).build();
				retry = true;
			}
		}
		if (retry && request != null) {
			// Checked again because handleFailure may have slept for up to a minute.
			if (invoker.call().isCanceled()) {
				return response;
			}
			logger.w(tag, "retry connect :" + request);
			final BlockInvokerImpl invokerImpl = (BlockInvokerImpl) invoker;
			return invoker.call().retry(invokerImpl.withRequest(request));
		}

		return response;
	}


	/**
	 * Each pass renumbers the call's log tag with the current retry count before sending.
	 */
	@Override
	public BlockResponse process(BlockInvoker invoker) {
		BlockResponse newResponse = null;
		BlockCall call = invoker.call();
		BlockRequest request = invoker.getRequest();
		while (!call.isCanceled()) {
			call.updateLogTag(retryCount);
			tag = buildKey(call);

			newResponse = invoker.onSuccess(request);
			// A null reply, an OK reply or a cancel ends the loop, and that reply is returned as
			// is.
			if (newResponse==null||newResponse.getStatus() == BlockResponse.Status.OK||call.isCanceled()) {
				break;
			}else{
				//当前需要进行重连
				if(newResponse.getStatus() == BlockResponse.Status.CONNECT_FAIL){
					task.getRequest().getFailureHandler().onConnectFail(task, newResponse);
				}
			}
			// The failed reply's stream is closed so it does not stay open across the retry.
			try {
				if (newResponse.getInputStream() != null) {
					newResponse.getInputStream().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			DownloadException exception = newResponse.getError();
			logger.w(tag, "retry-exception=" + exception + " # " + request.getExpectedHost());
			//重试
			if (exceedsRetryLimit(call,invoker) || checkNetworkUnavailable(call)) {
				break;
			}
			request = handleFailure(exception, newResponse, call.getRequest(), invoker);
			// null means no recovery was found, and the last failed reply is returned.
			if (request == null) {
				break;
			}
			logger.w(tag, "retry new request:" + request);
		}
		return newResponse;
	}

	@Override
	public String name() {
		return "BlockRetry";
	}

}

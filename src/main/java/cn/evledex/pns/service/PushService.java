/*
 * Service that owns the push connection. onCreate resolves the server host and port, builds a
 * ServiceManage and a ConnectManage that reference each other, marks ServiceListener as running
 * and gets the PushAlarm. Each start intent is dispatched by action to register, DNS change, bind
 * or unbind report, network events or alarm ticks. These reconnect, send a heartbeat or close the
 * socket. It returns START_STICKY, and onDestroy clears the running flag and stops the connection.
 */
package cn.evledex.pns.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.connect.ConnectManage;
import cn.evledex.pns.sdk.connect.ServiceManage;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.PushAction;
import cn.evledex.pns.sdk.util.Utils;


public class PushService extends Service {

	private ConnectManage connectManage;
	private ServiceManage serviceManage;
    private String ip;
	private int port = 0;
    private PushAlarm pushAlarm;

	/**
	 * The sub-command comes from the "action" extra of PNS_PUSH_TIME intents; silent start only
	 * stops, silent end reconnects, and unknown values are ignored.
	 */
	private void alarmProcess(String action) {
		if(action.equals("heartbeat")) {
			serviceManage.sendHeartbeat();
		} else if(action.equals("reconnect")) {
			serviceManage.reConnect();
		} else if(action.equals("slient_start")) {
			this.stop();
		} else if(action.equals("slient_end")) {
			serviceManage.reConnect();
		}
	}

	private void DNSProcess(String dns){
		cancelAllAlarm();

		if(!TextUtils.isEmpty(dns)){
			String[] ipPort=dns.split(":");
			// Only an exact host:port pair replaces the address, e.g. "host:7000" sets port 7000;
			// anything else keeps the old values but still reconnects below.
			if(ipPort!=null&&ipPort.length==2){

				ip = ipPort[0];
				port =Integer.valueOf(ipPort[1]);
			}
		}

		// An existing connection is closed and pointed at the new address; otherwise a new one is
		// created and handed to serviceManage so both share it.
		if(connectManage != null){
			connectManage.closesocket();
			connectManage.resetDns(ip, port);
		}else{
			connectManage = new ConnectManage(ip, port, serviceManage);
			serviceManage.setConnectManage(connectManage);
		}

		connectManage.reConnect();
	}

	private void cancelAllAlarm() {
		if(pushAlarm != null) {
			pushAlarm.cancelAlarm(PushAction.PNS_HEARTBEAT);
			pushAlarm.cancelAlarm(PushAction.PNS_RECONNECT);
		}
	}

	private void processIntent(Intent intent){
		String action = intent.getAction();
		if(PushAction.PNS_REGISTER.equals(action)){
			registerProcess();
		}else if(PushAction.PNS_CHANGE_DNS.equals(action)){
			Bundle bundle = intent.getExtras();
			DNSProcess(bundle.getString("action"));
		}else if(PushAction.PNS_REPORT.equals(action)){
			reportProcess(intent);
		}else if(PushAction.PNS_SERVICE.equals(action)){
			Bundle bundle = intent.getExtras();
			serviceProcess(bundle.getString("action"));
		}else if(PushAction.PNS_PUSH_TIME.equals(action)){
			Bundle bundle = intent.getExtras();
			alarmProcess(bundle.getString("action"));
		}
	}

	private void registerProcess(){

		boolean isRunning = ServiceListener.getInstance().isRunning();
		// Acts only once onCreate has set the running flag, then cancels pending alarms and
		// reconnects.
		if(isRunning) {
			cancelAllAlarm();
			connectManage.reConnect();
			PNSLoger.v("PNS_SDK", "init start for pns sdk service...");
		}
	}

	private void reportProcess(Intent intent){
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			if(bundle.getString("action").equals("bind")){
				serviceManage.bindDeviceForUID(bundle.getString("uid"));
			}else if(bundle.getString("action").equals("unbind")){
				serviceManage.unBindDeviceForUID(bundle.getString("uid"));
			}
		}
	}

	private void serviceProcess(String action){
		if(action.equals("stopConnect")){
			this.stop();
			PNSLoger.v("PNS_SDK", "Stop connection for no netWork...");
		}else if(action.equals("netChanged")){
			// With a network, an active or pending connection is left alone, and a reconnect
			// happens only if serviceManage reports no push connection; without a network it only
			// logs.
			boolean isNet = Utils.ckIsNetAvailable(this);
			if (isNet) {
				boolean isConnectedOrConnecting = connectManage
						.isConnectedOrConnecting();
				if (isConnectedOrConnecting) {
					PNSLoger.v("PNS_SDK",
							"connection for netWork No Options");
					return;
				}
				boolean isConnectPush = serviceManage.getIsConnectPns();
				if (!isConnectPush) {
					cancelAllAlarm();
					serviceManage.reConnect();
					PNSLoger.v("PNS_SDK",
							"connection for netWork changed...reconnect");
				}
			} else {
				boolean isConnectPush = serviceManage.getIsConnectPns();
				PNSLoger.v("PNS_SDK",
						"connection for no netWork..." + isConnectPush);
			}
			PNSLoger.v("PNS_SDK", "connection for netChanged...");
		}
	}

	/**
	 * Must run after initParams so ip and port are set; each manager gets a reference to the other
	 * before either init runs.
	 */
	public void init(){
		serviceManage = new ServiceManage(this);
		PNSLoger.v("PNS_SDK", "ip:"+ip+"Prot:"+port);
		connectManage = new ConnectManage(ip, port, serviceManage);
		serviceManage.setConnectManage(connectManage);
		connectManage.init();
		serviceManage.init();
	}

	public void initParams() {
		// Address order is: a host:port saved in the lock file, then meta-data pnssocket as
		// host,port, then a built-in default when the host is empty or port is 0.
		DDS dds = new DDS(this, "/files/pdns.lock");
		String dns=dds.readDns();
		if(!TextUtils.isEmpty(dns)){
			String[] ipPort=dns.split(":");
			if(ipPort!=null&&ipPort.length==2){
				ip=ipPort[0];
				port=Integer.valueOf(ipPort[1]);
				return;
			}
		}

		try {
			String pkName = this.getApplicationContext().getPackageName();
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(pkName, PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				String socket = appInfo.metaData.getString("pnssocket");
				if(!TextUtils.isEmpty(socket)) {
					String[] sock = socket.split(",");
					ip = sock[0];
					port = Integer.valueOf(sock[1]);
				}
			}
		} catch(PackageManager.NameNotFoundException | RuntimeException e) {
			PNSLoger.e("PNS_SDK", "pns socket in meta-data is error");
		}

		if(TextUtils.isEmpty(ip) || port == 0) {
			ip = "pnsmsg-tcp.example";
			port = 7711;
		}
	}

	public void stop() {
		cancelAllAlarm();
		if(connectManage != null) {
			connectManage.closesocket();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void onCreate() {
        super.onCreate();
		this.initParams();
		this.init();
		ServiceListener.getInstance().setRunning(true);
		pushAlarm = PushAlarm.getInstance(this);
	}

	@Override
	public void onDestroy() {
		PNSLoger.v("PNS_SDK", "stop service...");

		super.onDestroy();
		ServiceListener.getInstance().setRunning(false);
		this.stop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a sticky restart can deliver, is skipped.
		if(intent != null) {
			processIntent(intent);
		}
		return START_STICKY;
	}
}

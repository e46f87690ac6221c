package fox.core.push.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务（应用内声明的 SDK 服务）
 */
public class LocalPushService extends PushService {
}

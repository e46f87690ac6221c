package fox.core.security;

/**
 * 启用加密校验的范围（SecurityManager.contains 按名称匹配 app_security_scopes 配置）
 */
public enum SecurityScope {
	Http
}

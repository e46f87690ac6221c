/*
 * Maps each storage scope of local resources to a path protocol prefix, and tests paths against
 * it.
 */
package fox.core.file.scope;

/**
 * <p>
 * 功能描述：local文件scope，约定了本地存在的资源的协议头
 */
public enum Scope {

    LocalScope("local://"),                                      //项目本地可读（客户端NDK项目中的.so）
    LocalCacheScope("localCache://"),                            //本地挂载
    LocalExtScope("localExt://"),                                //项目本地外部可读
    LocalExtCacheScope("localExtCache://");                      //绑定包名且wifi下载的本地外部可读资源

    private final String protocol;

    Scope(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean match(String path){
        if(path==null) return false;
        return path.startsWith(this.protocol);
    }
}

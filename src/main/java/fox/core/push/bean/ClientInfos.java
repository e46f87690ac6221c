/*
 * Wraps a mutable list of client info beans, which starts empty rather than null.
 */
package fox.core.push.bean;

import com.obnozo.push.bean.ClientInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ClientInfos {
    public List<ClientInfoBean> infoBeans = new ArrayList<>();
}

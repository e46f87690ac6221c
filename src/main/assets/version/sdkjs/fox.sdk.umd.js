/* fox JS SDK: H5 -> native bridge (window.__FOX_NATIVE_CALL__) and native -> H5 callbacks (window.__FOX_NATIVE_EVAL__) */
(function (root, factory) {
  if (typeof define === 'function' && define.amd) {
    define([], factory);
  } else if (typeof module === 'object' && module.exports) {
    module.exports = factory();
  } else {
    root.foxsdk = factory();
  }
}(typeof window !== 'undefined' ? window : this, function () {
  var w = typeof window !== 'undefined' ? window : this;
  // injected at page start and again by <script src=".../foxsdk.js">: keep the first instance and its callbacks
  if (w.foxsdk && w.foxsdk.jssdkversion) {
    return w.foxsdk;
  }

  var callbacks = {};
  var seq = 0;

  function parse(data) {
    if (typeof data !== 'string' || data === '') {
      return data;
    }
    try {
      return JSON.parse(data);
    } catch (e) {
      return data;
    }
  }

  // native -> H5: code "0" done, "1" progress/event (the same id may be called again), other codes failure
  w.__FOX_NATIVE_EVAL__ = function (callbackid, code, message, data) {
    var entry = callbacks[callbackid];
    if (!entry) {
      return;
    }
    if (!entry.keep && code !== '1') {
      delete callbacks[callbackid];
    }
    entry.fn({code: code, message: message, data: parse(data)});
  };

  /**
   * H5 -> native
   * @param classname module nickname, e.g. "SystemInfo"
   * @param action    module action
   * @param data      string, or an object that is sent as JSON text
   * @param callback  function ({code, message, data})
   * @param keep      true for listeners (EventListener, Webview.on): the callback stays after "0"
   * @return the callback id
   */
  function call(classname, action, data, callback, keep) {
    var callbackid = 'fox_cb_' + (++seq) + '_' + new Date().getTime();
    if (typeof callback === 'function') {
      callbacks[callbackid] = {fn: callback, keep: !!keep};
    }
    var payload = {
      classname: classname,
      action: action,
      data: data === undefined || data === null ? '' : (typeof data === 'string' ? data : JSON.stringify(data)),
      callbackid: callbackid
    };
    if (w.__FOX_NATIVE_CALL__) {
      w.__FOX_NATIVE_CALL__.call(JSON.stringify(payload));
    }
    return callbackid;
  }

  // drops a kept callback (after EventListener.removeEventListener / Webview.off)
  function remove(callbackid) {
    delete callbacks[callbackid];
  }

  // event names of YUEventType
  var events = {
    NET_CHANGE: 'netChange',
    BACK_BUTTON: 'backButton',
    FOREGROUND: 'foreground',
    BACKGROUND: 'background',
    PUSH_MESSAGE: 'pushMessage',
    USER_CAPTURE_SCREEN: 'userCaptureScreen'
  };

  return {jssdkversion: '1.0.0', call: call, remove: remove, events: events};
}));

/*
 * Java bindings to a native unit: two static native functions return record wrappers whose
 * accessors are all native, alongside enum-like classes with int codes. GetProxyData returns a
 * TConnectionSettings snapshot, and GetProxyForUrl evaluates a PAC script for one URL into a
 * TGetProxyResult. The record wrappers keep a native handle in _pasobj, which __Release frees. The
 * enum classes expose int constants usable in switch statements, factories that build a new
 * instance on each call, and an equals that compares codes.
 */
package com.miriria.launch.winutils;

public class winutils {
	//pascal unit winutils
    static public native  TConnectionSettings GetProxyData();

    /**
     * WindowsNetSettings treats a nonzero ErrCode as failure and then reads ErrMsg; otherwise
     * Result holds the proxy string.
     */
    static public class TGetProxyResult extends system.Record {
        private native void __Destroy(long __pas_Self);
        protected TGetProxyResult(long _pasobj, boolean addToRegistry)
        { __Init(_pasobj, addToRegistry); }
        public TGetProxyResult()
        { __Init(0l, true); }
        @Override
        public void __Release()
        {
            // Zeroing the handle after the native free leaves the wrapper no longer pointing at
            // the freed record.
            __Destroy(this._pasobj);
            this._pasobj = 0l;
        }
        public int __Size()
        { return __Size(1); }
        public TGetProxyResult(system.PascalObject objWrapper) {
            super(objWrapper);            
        }
        public TGetProxyResult(long _pasobj) {
            super(_pasobj);            
        }
        public native String getResult();
        public native void setResult(String value);
        public native long getErrCode();
        public native void setErrCode(long value);
        public native String getErrMsg();
        public native void setErrMsg(String value);
    }

    /**
     * Both arguments go straight to the native side: TargetUrl is the URL to resolve and PacUrl is
     * the script location.
     */
    static public native  TGetProxyResult GetProxyForUrl(String TargetUrl, String PacUrl);

    /**
     * WindowsNetSettings throws when Result is Error before it reads any other field; ErrCode and
     * ErrSource report the failure code and where it came from.
     */
    static public class TConnectionSettings extends system.Record {
        private native void __Destroy(long __pas_Self);
        protected TConnectionSettings(long _pasobj, boolean addToRegistry)
        { __Init(_pasobj, addToRegistry); }
        public TConnectionSettings()
        { __Init(0l, true); }
        @Override
        public void __Release()
        {
            __Destroy(this._pasobj);
            this._pasobj = 0l;
        }
        public int __Size()
        { return __Size(0); }
        public TConnectionSettings(system.PascalObject objWrapper) {
            super(objWrapper);            
        }
        public TConnectionSettings(long _pasobj) {
            super(_pasobj);            
        }
        public native TConnectionSettingsResult getResult();
        public native void setResult(TConnectionSettingsResult value);
        public native TSourceType getSource();
        public native void setSource(TSourceType value);
        public native TAccessType getAccess();
        public native void setAccess(TAccessType value);
        public native String getProxyServer();
        public native void setProxyServer(String value);
        public native String getProxyBypass();
        public native void setProxyBypass(String value);
        public native String getPACUrl();
        public native void setPACUrl(String value);
        public native long getErrCode();
        public native void setErrCode(long value);
        public native TSourceType getErrSource();
        public native void setErrSource(TSourceType value);
    }

  /**
   * WindowsNetSettings compares Value with the Error constant and keeps its RESULTS labels in the
   * same order, OK then Error.
   */
  static public class TConnectionSettingsResult extends system.Enum {
    public static final int OK = 0;
      /**
       * Each factory call returns a new instance, so compare with equals or by Value, not with ==.
       */
      public static TConnectionSettingsResult OK()
      { return new TConnectionSettingsResult(OK); }

    public static final int Error = 1;
      public static TConnectionSettingsResult Error()
      { return new TConnectionSettingsResult(Error); }

   	public TConnectionSettingsResult(int _value) {
    Value = _value;
	}

   	@Override
   	public boolean equals(Object o)
   	{
   	// Equal when o is the same type with the same Value, or when the base class's equals agrees.
   	if(((o instanceof TConnectionSettingsResult) && ((TConnectionSettingsResult)o).Value == Value) || super.equals(o)) return true;
   	return false;
   	}
  }

  /**
   * WindowsNetSettings maps Direct to NoProxy, ProxyServer to Proxy and PAC to PAC.
   */
  static public class TAccessType extends system.Enum {
    public static final int Direct = 0;
      public static TAccessType Direct()
      { return new TAccessType(Direct); }

    public static final int ProxyServer = 1;
      public static TAccessType ProxyServer()
      { return new TAccessType(ProxyServer); }

    public static final int PAC = 2;
      public static TAccessType PAC()
      { return new TAccessType(PAC); }

   	public TAccessType(int _value) {
    Value = _value;
	}

   	@Override
   	public boolean equals(Object o)
   	{
   	if(((o instanceof TAccessType) && ((TAccessType)o).Value == Value) || super.equals(o)) return true;
   	return false;
   	}
  }

  /**
   * Used for both the settings' source and the error source; the codes 0, 1 and 2 follow the order
   * of SOURCES in WindowsNetSettings.
   */
  static public class TSourceType extends system.Enum {
    public static final int None = 0;
      public static TSourceType None()
      { return new TSourceType(None); }

    public static final int IE = 1;
      public static TSourceType IE()
      { return new TSourceType(IE); }

    public static final int Sys = 2;
      public static TSourceType Sys()
      { return new TSourceType(Sys); }

   	public TSourceType(int _value) {
    Value = _value;
	}

   	@Override
   	public boolean equals(Object o)
   	{
   	if(((o instanceof TSourceType) && ((TSourceType)o).Value == Value) || super.equals(o)) return true;
   	return false;
   	}
  }
}

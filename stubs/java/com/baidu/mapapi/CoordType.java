// Stand-in for the Baidu Map SDK (not served by any registry): coordinate types the app can ask for.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}

// Stand-in for App Center's AppCenterService (not served).
package com.microsoft.appcenter;

public interface AppCenterService {
}

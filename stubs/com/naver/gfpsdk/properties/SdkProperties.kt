// Stand-in for the Naver GFP SDK's SdkProperties: the SDK's version.
package com.naver.gfpsdk.properties

class SdkProperties(val sdkVersion: String)

// Stand-ins for the ad SDK's data sources, only passed on by the DI factories.
package com.unity3d.ads.core.data.datasource

class ByteStringDataSource

class AndroidUnityInfoDataSource

// Stand-in for the ad SDK's gateway client, only passed on by the DI factories.
package com.unity3d.ads.gatewayclient

class GatewayClient

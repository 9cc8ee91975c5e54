// Stand-in for the mediation SDK's (com.mcsdk) reward granted at the end of a rewarded ad.
package com.mcsdk.core.api;

public class MCReward {
}

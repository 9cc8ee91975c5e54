// Stand-in for the ad SDK's generated protocol message NativeConfiguration, only passed on by the DI factories.
package gatewayprotocol.v1

class NativeConfigurationOuterClass {
    class NativeConfiguration
}

package log.sdk.core.info.provider;

/**
 * Source of the device and app details; callers cast it to DeviceContext, the only kind.
 */
public interface DeviceInfoProvider {
}

package hcvs.hcvsa;

/**
 * 地图接口. Its events come through MapEvent; nothing calls into it yet.
 */
public class MapMoudle {

}

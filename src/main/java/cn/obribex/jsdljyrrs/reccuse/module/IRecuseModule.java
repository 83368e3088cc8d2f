package cn.obribex.jsdljyrrs.reccuse.module;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Requests of the rescue timeline screen. Each call is asynchronous; results reach the screen
 * through its RecuseView callbacks on the main thread.
 */
public interface IRecuseModule {

    void queryEventDetail(String eventId, String userId, int clientType);

    void getPayInfo(String unitId);

    void insertLog(String userId, String action);

    void getRecuseStu(String eventId, int clientType);

    void updateRecuseStu(List<File> files, Map<String, Object> map);

    void autoRecuseStu(Map<String, Object> map);

    void delRescuedCar(String eventId, String rescuedCarId);

    void addRescuedCar(String eventId, String plateNumber, String category, int carType);

    void xszsb(String imageBase64, String userId);
}

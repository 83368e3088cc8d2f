/*
 * Contract for staff sync, sign-off, acceptance check and event-list requests.
 */
package cn.obribex.jsdljyrrs.homepage.module;

public interface IOffWorkModule {
    void getUserList();

    void offWork();

    void isAccepted(String eventId);

   void getEventList(String roadCenterId, int workType);
}

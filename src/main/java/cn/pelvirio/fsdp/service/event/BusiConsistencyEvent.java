package cn.pelvirio.fsdp.service.event;

// 业务数据一致性处理事件
public interface BusiConsistencyEvent {

}

/*
 * Checks that LoadBalanceFactory hands out one shared RoundRobinLoadBalance for ROUND_ROBIN. It
 * also checks that repeated selects over three addresses cycle through them in list order.
 */
package com.quanovio.abilityweb.service.balance.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilityweb.service.balance.spi.RoundRobinLoadBalance;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoadBalanceFactoryTest {

    @Test
    void roundRobinCyclesThroughAddressesInOrder() {
        List<RegionAddrBO> addrs = new ArrayList<>();
        // The three addresses share one IP and differ only in port, so the returned port
        // identifies which address was picked.
        for (String port : new String[]{"8001", "8002", "8003"}) {
            RegionAddrBO addr = new RegionAddrBO();
            addr.setIp("10.0.0.1");
            addr.setPort(port);
            addrs.add(addr);
        }

        // 同一算法每次取到同一个实例，轮询序号才能延续
        assertSame(LoadBalanceFactory.of(LoadBalanceEnum.ROUND_ROBIN), LoadBalanceFactory.of(LoadBalanceEnum.ROUND_ROBIN));
        assertEquals(RoundRobinLoadBalance.class, LoadBalanceFactory.of(LoadBalanceEnum.ROUND_ROBIN).getClass());

        List<String> ports = new ArrayList<>();
        // Six picks over three addresses make two full rounds, which shows the wrap from 8003 back
        // to 8001.
        for (int i = 0; i < 6; i++) {
            // Each pick fetches the instance from the factory again, so the sequence also depends
            // on the shared instance keeping its position.
            ports.add(LoadBalanceFactory.of(LoadBalanceEnum.ROUND_ROBIN).select(addrs).getPort());
        }
        assertEquals(List.of("8001", "8002", "8003", "8001", "8002", "8003"), ports);
    }
}

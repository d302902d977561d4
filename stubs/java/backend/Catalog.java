/*
 * Catalogue of the KeepCar stand-in server (see KeepCarServer): the fixed facts read once from
 * stubs/data/keepcar.json. Field names follow the app's own models, so packages go out as the
 * app's NowHaveSetMealList.PackageType and services as its ServiceItemArg (dictId, name, money).
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

final class Catalog {

    static final class Service { String dictId, name, money; }

    static final class PackCount { String packCountId, packId, count, serviceTypeId, serviceTypeName; }

    static final class Pack {
        String packId, packCode, packName, packPrice, originalPrice, validMonth, cash;
        List<PackCount> countList;
    }

    /** 7 characters: gives the package packId. 6 characters: gives a voucher of money for serCode. */
    static final class Code { String code, packId, serCode, money, cardName, validMonth; }

    static final class Weather { String weather, wind, temperature, now; }

    static final class Area { String city; double lat, lng, radiusKm; }

    static final class Version { int versionCode; String remark, apk; }

    static final class Photos { String before, after; }

    static final class Pay { String appId, partnerId, key; }

    List<Service> services;
    List<Pack> packages;
    List<Code> exchangeCodes;
    List<Weather> weatherByMonth;
    Area serviceArea;
    Version version;
    Photos photos;
    Pay pay;

    static Catalog load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Catalog c = new Gson().fromJson(in, Catalog.class);
            if (c == null || c.services == null || c.packages == null || c.exchangeCodes == null
                    || c.weatherByMonth == null || c.weatherByMonth.size() != 12 || c.serviceArea == null
                    || c.version == null || c.photos == null || c.pay == null) {
                throw new IOException("incomplete catalogue: " + file);
            }
            return c;
        }
    }

    Service service(String dictId) {
        for (Service s : services) if (s.dictId.equals(dictId)) return s;
        return null;
    }

    Pack pack(String packId) {
        for (Pack p : packages) if (p.packId.equals(packId)) return p;
        return null;
    }

    Code code(String code) {
        for (Code c : exchangeCodes) if (c.code.equalsIgnoreCase(code)) return c;
        return null;
    }
}

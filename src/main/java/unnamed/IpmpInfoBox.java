/*
 * Box that parses its versioned header first and then reads IPMP descriptors one after another
 * until no bytes remain.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IpmpInfoBox extends VersionedBox {

    public List<IpmpDescriptor> entries;

    public IpmpInfoBox() {
        super("IPMP Info Box");
    }

    @Override
    public void parse(BoxDataSource dataSource) throws IOException {
        super.parse(dataSource);
        // Each parse starts a fresh list, which replaces entries from any earlier parse.
        entries = new ArrayList<IpmpDescriptor>();
        while (remaining(dataSource) > 0) {
            entries.add(IpmpDescriptor.read(dataSource));
        }
    }
}

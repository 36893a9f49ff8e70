// Stand-in host part: the example, a console on standin.Host. One command a line from standard input; prints what the mod did.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class Console {
    private static final String HELP = "commands: give <item> [player] | slot <0-8> [player] | summon <entity> <x> <y> <z> | tp <x> <y> <z> [yaw pitch] [player]"
            + " | place <x> <y> <z> | break <x> <y> <z> | press <left|right|middle> | release <left|right|middle> | key inspect | attack | use <x> <y> <z>"
            + " | click <slot> [shift] | close | tick [n] | frame | tab <combat|functional|building> | join <name> | leave [name] | advancement <id>"
            + " | copy <slot> | status | quit";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (Boot.relaunch(Console.class, args)) return;
        Host host = Host.create();
        host.join("Player");
        System.out.println("Player joined at 0 64 0 looking along +Z, on a stone floor at y 63. " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                System.out.print(run(host, line.split("\\s+")));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private static String run(Host host, String[] a) {
        return switch (a[0]) {
            case "give" -> "gave " + host.give(who(host, a, a.length > 2), arg(a, 1)) + "\n";
            case "slot" -> {
                ServerPlayer p = who(host, a, a.length > 2);
                host.select(p, i(a, 1));
                yield "selected slot " + a[1] + ": " + p.getMainHandItem() + "\n";
            }
            case "summon" -> {
                Entity entity = host.summon(arg(a, 1), d(a, 2), d(a, 3), d(a, 4));
                yield "summoned #" + entity.getId() + " " + entity.getType() + " at " + entity.position() + "\n";
            }
            case "tp" -> {
                ServerPlayer p = who(host, a, a.length % 2 == 1);
                host.tp(p, d(a, 1), d(a, 2), d(a, 3), a.length > 5 ? (float) d(a, 4) : p.getYRot(), a.length > 5 ? (float) d(a, 5) : p.getXRot());
                yield "at " + p.position() + " yaw " + p.getYRot() + " pitch " + p.getXRot() + "\n";
            }
            case "place" -> "place: " + host.place(i(a, 1), i(a, 2), i(a, 3)) + ", block now " + block(host, a) + "\n";
            case "break" -> "break: " + host.breakBlock(i(a, 1), i(a, 2), i(a, 3)) + ", block now " + block(host, a) + "\n";
            case "press" -> {
                host.press(button(arg(a, 1)));
                yield "holding " + a[1] + "\n";
            }
            case "release" -> {
                host.release(button(arg(a, 1)));
                yield "released " + a[1] + "\n";
            }
            case "key" -> {
                host.key(arg(a, 1));
                yield "pressed key " + a[1] + "\n";
            }
            case "attack" -> "crosshair " + describe(host) + ": " + host.attack() + "\n";
            case "use" -> "use: " + host.use(i(a, 1), i(a, 2), i(a, 3)) + ", block now " + block(host, a)
                    + (host.mc.screen != null ? ", screen " + host.mc.screen.getClass().getSimpleName() : "") + "\n";
            case "click" -> {
                host.click(i(a, 1), a.length > 2 && a[2].equals("shift"));
                yield "clicked slot " + a[1] + ", carried " + host.player().containerMenu.getCarried() + "\n";
            }
            case "close" -> {
                host.close();
                yield "closed\n";
            }
            case "tick" -> {
                host.tick(a.length > 1 ? i(a, 1) : 1);
                yield "tick " + host.ticks() + "\n";
            }
            case "frame" -> host.frame().toString();
            case "tab" -> {
                StringBuilder out = new StringBuilder();
                for (ItemStack stack : host.tab(arg(a, 1))) out.append("  ").append(stack).append('\n');
                yield out.toString();
            }
            case "join" -> "joined " + host.join(arg(a, 1)).getDisplayName().getString() + " at 0 64 0\n";
            case "leave" -> {
                ServerPlayer p = who(host, a, a.length > 1);
                host.leave(p);
                yield p.getDisplayName().getString() + " left\n";
            }
            case "advancement" -> "advancement " + arg(a, 1) + ": " + who(host, a, false).getAdvancements().getAwarded(Identifier.parse(a[1])) + "\n";
            case "copy" -> "copied " + host.copy(i(a, 1)) + " into slot " + a[1] + "\n";
            case "status" -> host.status();
            default -> throw new IllegalArgumentException("unknown command; " + HELP);
        };
    }

    /** The joined player that the command's last word names when `named`, else the local one. */
    private static ServerPlayer who(Host host, String[] a, boolean named) {
        if (!named) return host.local();
        for (ServerPlayer p : host.server.getPlayerList().getPlayers()) if (p.getDisplayName().getString().equals(a[a.length - 1])) return p;
        throw new IllegalArgumentException("No player " + a[a.length - 1]);
    }

    private static String describe(Host host) {
        var hit = host.crosshair();
        return hit instanceof net.minecraft.world.phys.EntityHitResult e ? "#" + e.getEntity().getId() + " " + e.getEntity().getType()
                : hit instanceof net.minecraft.world.phys.BlockHitResult b && hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                ? "block " + b.getBlockPos() : "nothing";
    }

    private static String block(Host host, String[] a) {
        return host.level.getBlockState(new net.minecraft.core.BlockPos(i(a, 1), i(a, 2), i(a, 3))).toString();
    }

    private static int button(String name) {
        return switch (name) {
            case "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> throw new IllegalArgumentException("unknown button " + name);
        };
    }

    private static String arg(String[] a, int index) {
        if (index >= a.length) throw new IllegalArgumentException("missing argument " + index + "; " + HELP);
        return a[index];
    }

    private static int i(String[] a, int index) { return Integer.parseInt(arg(a, index)); }

    private static double d(String[] a, int index) { return Double.parseDouble(arg(a, index)); }
}

package com.unnamed.b.atv;

public final class R {
	private R() {}

	public static final class attr {
		public static final int print_iconCode        = 0x7f04018f;
		public static final int print_iconColor       = 0x7f040190;
		public static final int print_iconFont        = 0x7f040191;
		public static final int print_iconSize        = 0x7f040192;
		public static final int print_iconText        = 0x7f040193;

		private attr() {}
	}

	public static final class id {
		public static final int node_header           = 0x7f090111;
		public static final int node_items            = 0x7f090112;
		public static final int tree_items            = 0x7f0901cc;

		private id() {}
	}

	public static final class style {
		public static final int TreeNodeStyle         = 0x7f0f0186;

		private style() {}
	}

	public static final class styleable {
		public static final int PrintView_print_iconCode   = 0;
		public static final int PrintView_print_iconColor  = 1;
		public static final int PrintView_print_iconFont   = 2;
		public static final int PrintView_print_iconSize   = 3;
		public static final int PrintView_print_iconText   = 4;

		public static final int[] PrintView              = {
			0x7f04018f, 0x7f040190, 0x7f040191, 
			0x7f040192, 0x7f040193
		};

		private styleable() {}
	}
}
